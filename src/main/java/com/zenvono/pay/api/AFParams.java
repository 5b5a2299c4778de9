package com.zenvono.pay.api;

import java.util.HashMap;

/**
 * Named order values handed to a dispatcher's pay.
 */
public class AFParams extends HashMap<String, String> {
}
