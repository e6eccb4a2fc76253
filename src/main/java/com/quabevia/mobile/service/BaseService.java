/*
 * Empty service subclass that inherits all behavior from BaseTracedService unchanged.
 */
package com.quabevia.mobile.service;

import com.quabevia.mobile.base.BaseTracedService;

public class BaseService extends BaseTracedService {
}
