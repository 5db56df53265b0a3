package com.belvelio.sasa.common.route;

/**
 * The app's router entry points (common.app.AppServices) under the route package.
 */
public class AppServices extends com.belvelio.sasa.common.app.AppServices {
}
