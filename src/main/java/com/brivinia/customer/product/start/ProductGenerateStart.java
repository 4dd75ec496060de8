package com.brivinia.customer.product.start;

public class ProductGenerateStart {

}
