/*
 * Downloads a dependent project's archive and unpacks it into the webapp directory when system
 * properties ask for it; otherwise it does nothing or prints a notice.
 */
package com.brivinia.customer.product.start;

import com.brivinia.customer.product.start.utils.HttpUtils;
import com.brivinia.customer.product.start.utils.ZipUtils;

import java.io.IOException;

public class DependentFrontendImpl implements Dependent{

	@Override
	public void process() throws IOException {
		String dependentProjectTypeStr=System.getProperty("dependentProjectType");
		if(dependentProjectTypeStr!=null){
			// A non-numeric value throws NumberFormatException; only 2 leads to a download, and
			// any other number prints the notice.
			int dependentProjectType=Integer.parseInt(dependentProjectTypeStr);
			if(dependentProjectType==2){//表明依赖的项目为前端项目
				String dependentDownloadUrl=System.getProperty("dependentDownloadUrl");
				// Without a download URL, type 2 does nothing.
				if(dependentDownloadUrl!=null){
					ZipUtils.unzip(HttpUtils.getInputSteam(dependentDownloadUrl), AbstractConfigReplace.getWebappPath());
				}
			}else{
				System.err.println("暂时只支持后端依赖前端项目");
			}
		}
	}

}
