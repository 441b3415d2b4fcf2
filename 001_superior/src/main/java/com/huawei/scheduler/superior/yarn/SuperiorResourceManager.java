package com.huawei.scheduler.superior.yarn;

import com.huawei.scheduler.superior.yarn.webapp.JAXBContextResolver;
import com.huawei.scheduler.superior.yarn.webapp.SSWebServices;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.service.CompositeService.CompositeServiceShutdownHook;
import org.apache.hadoop.util.ShutdownHookManager;
import org.apache.hadoop.util.StringUtils;
import org.apache.hadoop.yarn.YarnUncaughtExceptionHandler;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.server.resourcemanager.ApplicationMasterService;
import org.apache.hadoop.yarn.server.resourcemanager.ResourceManager;
import org.apache.hadoop.yarn.server.resourcemanager.webapp.RMWebApp;
import org.apache.hadoop.yarn.server.webproxy.AppReportFetcher;
import org.apache.hadoop.yarn.server.webproxy.ProxyUriUtils;
import org.apache.hadoop.yarn.server.webproxy.WebAppProxy;
import org.apache.hadoop.yarn.server.webproxy.WebAppProxyServlet;
import org.apache.hadoop.yarn.webapp.WebApp;
import org.apache.hadoop.yarn.webapp.WebApps;
import org.apache.hadoop.yarn.webapp.util.WebAppUtils;

/**
 * The program's start: a ResourceManager whose web app serves, beside the RM's own pages and
 * REST resources, the superior scheduler's web services under /ws/v1/sscheduler.
 */
public class SuperiorResourceManager extends ResourceManager {
    private static final Log LOG = LogFactory.getLog(SuperiorResourceManager.class);

    private WebApp superiorWebApp;

    @Override
    protected void startWepApp() {
        WebApps.Builder<ApplicationMasterService> builder =
                WebApps.$for("cluster", ApplicationMasterService.class, masterService, "ws")
                        .with(getConfig())
                        .withHttpSpnegoPrincipalKey(YarnConfiguration.RM_WEBAPP_SPNEGO_USER_NAME_KEY)
                        .withHttpSpnegoKeytabKey(YarnConfiguration.RM_WEBAPP_SPNEGO_KEYTAB_FILE_KEY)
                        .at(webAppAddress);
        // Without a separate web proxy the RM serves the proxy of the applications' pages itself.
        String proxyHostAndPort = WebAppUtils.getProxyHostAndPort(getConfig());
        if (WebAppUtils.getResolvedRMWebAppURLWithoutScheme(getConfig()).equals(proxyHostAndPort)) {
            builder.withServlet(ProxyUriUtils.PROXY_SERVLET_NAME, ProxyUriUtils.PROXY_PATH_SPEC,
                    WebAppProxyServlet.class)
                    .withAttribute(WebAppProxy.FETCHER_ATTRIBUTE,
                            new AppReportFetcher(getConfig(), getClientRMService()))
                    .withAttribute(WebAppProxy.PROXY_HOST_ATTRIBUTE, proxyHostAndPort.split(":")[0]);
        }
        superiorWebApp = builder.start(new RMWebApp(this) {
            @Override
            public void setup() {
                super.setup();
                bind(JAXBContextResolver.class);
                bind(SSWebServices.class);
            }
        });
    }

    @Override
    protected void serviceStop() throws Exception {
        if (superiorWebApp != null) {
            superiorWebApp.stop();
        }
        super.serviceStop();
    }

    public static void main(String[] args) {
        Thread.setDefaultUncaughtExceptionHandler(new YarnUncaughtExceptionHandler());
        StringUtils.startupShutdownMessage(SuperiorResourceManager.class, args, LOG);
        SuperiorResourceManager resourceManager = new SuperiorResourceManager();
        ShutdownHookManager.get().addShutdownHook(new CompositeServiceShutdownHook(resourceManager),
                SHUTDOWN_HOOK_PRIORITY);
        resourceManager.init(new YarnConfiguration());
        resourceManager.start();
    }
}
