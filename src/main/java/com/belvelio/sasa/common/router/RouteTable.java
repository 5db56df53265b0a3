package com.belvelio.sasa.common.router;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the app's ARouter routes from the route table asset (arouter_routes.txt, one
 * "path class" line per route), since no @Route index classes survive in this code base.
 * Screens, fragments and providers go in through ARouter.addRouteGroup, one group per first
 * path segment; providers are also indexed by the IProvider interfaces they implement, so
 * ARouter.navigation(Interface.class) finds them.
 */
public final class RouteTable {

    private static final String TABLE = "arouter_routes.txt";
    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes.";
    private static boolean loaded;

    private RouteTable() {
    }

    /**
     * Before ARouter.init: registers arouter-api's own index (interceptor and autowired
     * services) the way the arouter-register plugin does, for hosts where ARouter cannot scan
     * the APK's dex files. Without the interceptor service no activity route can be opened.
     */
    static void registerRouterServices() {
        register(ROUTES_PACKAGE + "ARouter$$Root$$arouterapi");
        register(ROUTES_PACKAGE + "ARouter$$Providers$$arouterapi");
    }

    /** After ARouter.init: adds the table's routes. Runs once. */
    static synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        loaded = true;
        Map<String, Map<String, RouteMeta>> groups = new LinkedHashMap<>();
        Map<String, RouteMeta> providers = new LinkedHashMap<>();
        for (String[] route : readTable(context)) {
            String path = route[0];
            Class<?> destination;
            try {
                destination = Class.forName(route[1], false, RouteTable.class.getClassLoader());
            } catch (Throwable e) {
                continue; // class not in this build
            }
            RouteType type = typeOf(destination);
            if (type == null) {
                continue;
            }
            String group = path.substring(1, path.indexOf('/', 1));
            RouteMeta meta = RouteMeta.build(type, destination, path, group, null, -1, Integer.MIN_VALUE);
            Map<String, RouteMeta> routes = groups.get(group);
            if (routes == null) {
                routes = new LinkedHashMap<>();
                groups.put(group, routes);
            }
            routes.put(path, meta);
            if (type == RouteType.PROVIDER) {
                for (Class<?> iface : destination.getInterfaces()) {
                    if (iface != IProvider.class && IProvider.class.isAssignableFrom(iface)) {
                        providers.put(iface.getName(), meta);
                    }
                }
            }
        }
        for (Map<String, RouteMeta> routes : groups.values()) {
            ARouter.getInstance().addRouteGroup(new TableGroup(routes));
        }
        if (!providers.isEmpty()) {
            registerProviders(new TableProviders(providers));
        }
    }

    private static List<String[]> readTable(Context context) {
        List<String[]> routes = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getAssets().open(TABLE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts.length == 2 && parts[0].startsWith("/") && parts[0].indexOf('/', 1) > 1) {
                    routes.add(parts);
                }
            }
        } catch (Exception e) {
            // no table: no routes
        }
        return routes;
    }

    private static RouteType typeOf(Class<?> destination) {
        if (Activity.class.isAssignableFrom(destination)) {
            return RouteType.ACTIVITY;
        }
        if (androidx.fragment.app.Fragment.class.isAssignableFrom(destination)
                || android.app.Fragment.class.isAssignableFrom(destination)) {
            return RouteType.FRAGMENT;
        }
        if (IProvider.class.isAssignableFrom(destination)) {
            return RouteType.PROVIDER;
        }
        return null;
    }

    // LogisticsCenter's registration hooks are private; the arouter-register plugin calls them
    // from generated code, here they are reached by reflection.

    private static void register(String className) {
        invoke("register", String.class, className);
    }

    private static void registerProviders(IProviderGroup group) {
        invoke("registerProvider", IProviderGroup.class, group);
    }

    private static void invoke(String name, Class<?> type, Object arg) {
        try {
            Method method = LogisticsCenter.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            method.invoke(null, arg);
        } catch (Exception e) {
            // the library's own index is then only found by its dex scan
        }
    }

    /** One group of the table. */
    private static final class TableGroup implements IRouteGroup {
        private final Map<String, RouteMeta> routes;

        TableGroup(Map<String, RouteMeta> routes) {
            this.routes = routes;
        }

        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.putAll(routes);
        }
    }

    /** The table's providers by interface name. */
    private static final class TableProviders implements IProviderGroup {
        private final Map<String, RouteMeta> providers;

        TableProviders(Map<String, RouteMeta> providers) {
            this.providers = providers;
        }

        @Override
        public void loadInto(Map<String, RouteMeta> providers) {
            providers.putAll(this.providers);
        }
    }
}
