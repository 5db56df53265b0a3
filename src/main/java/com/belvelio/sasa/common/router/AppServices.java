package com.belvelio.sasa.common.router;

/**
 * The app's router entry points (common.app.AppServices) under the router package.
 */
public class AppServices extends com.belvelio.sasa.common.app.AppServices {
}
