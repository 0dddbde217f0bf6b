/*
 * An empty subclass of BaseTracedService that adds no members.
 */
package com.ralsadex.account.base;

import com.ralsadex.common.base.BaseTracedService;

public class BaseService
  extends BaseTracedService
{}
