/*
 * Answers GET and other requests on /monitor/monitor-app with a JSON Response whose data holds the
 * value from Start.getVersion().
 */
package com.brivinia.customer.product.start.web.controller;

import com.brivinia.customer.product.start.Response;
import com.brivinia.customer.product.start.Start;
import com.brivinia.customer.product.start.web.response.MonitorAppResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/monitor")
public class MonitorController {

    @RequestMapping(value = "/monitor-app", produces = "application/json")
    public @ResponseBody Response monitorApp() {
        // Each call builds a new Response and payload, so requests share no state here.
        Response response = new Response(true);

        final MonitorAppResponse data = new MonitorAppResponse();
        // Read per request, not cached in this controller.
        data.setVersion( Start.getVersion() );

        response.setData(data);

        return response;
    }

}
