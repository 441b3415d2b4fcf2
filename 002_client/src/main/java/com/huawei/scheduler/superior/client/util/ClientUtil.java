/*
 * Static helpers for the client, in two groups. The first converts between objects and JSON with
 * one shared Jackson mapper that reads Jackson annotations and then JAXB ones. The second reads
 * resource manager addresses from a Hadoop Configuration, for both the single and the HA setup,
 * and asks a resource manager over RPC whether it is active. JSON conversion never throws: it
 * prints the error to stderr and returns null, so callers must check for null. getActiveHosts
 * writes into the Configuration it is given, and the ports it picks depend on whether HTTPS is
 * configured.
 */
package com.huawei.scheduler.superior.client.util;

import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.ha.HAServiceProtocol;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.hadoop.yarn.client.RMHAServiceTarget;
import org.apache.hadoop.yarn.conf.HAUtil;
import org.apache.hadoop.yarn.conf.YarnConfiguration;
import org.apache.hadoop.yarn.exceptions.YarnRuntimeException;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.introspect.JacksonAnnotationIntrospector;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

public final class ClientUtil {
  /**
   * sys error
   */
  private static PrintStream sysErr = System.err;

  /**
   * sys out
   */
  private static PrintStream sysOut = System.out;

  /**
   * Jackson object mapper
   */
  private static ObjectMapper mapper = getMapper();

  private ClientUtil() {
  }

  private static ObjectMapper getMapper() {
    ObjectMapper om = new ObjectMapper();
    AnnotationIntrospector primary = new JacksonAnnotationIntrospector();
    AnnotationIntrospector secondary = new JaxbAnnotationIntrospector();
    AnnotationIntrospector pair = new AnnotationIntrospector.Pair(primary,
        secondary);
    om.getDeserializationConfig().setAnnotationIntrospector(pair);
    om.getSerializationConfig().setAnnotationIntrospector(pair);
    return om;
  }

  /**
   * Returns the JSON text, or null after printing the message if generation or mapping fails. The
   * finally block closes the generator and the writer, and a failure while closing is only
   * printed, so it never replaces the result.
   */
  public static String toJson(Object obj) {
    JsonGenerator gen = null;
    StringWriter writer = new StringWriter();
    try {
      gen = new JsonFactory().createJsonGenerator(writer);
      mapper.writeValue(gen, obj);
      return writer.toString();
    } catch (JsonGenerationException e) {
      sysErr.println(e.getLocalizedMessage());
    } catch (JsonMappingException e) {
      sysErr.println(e.getLocalizedMessage());
    } catch (IOException e) {
      sysErr.println(e.getLocalizedMessage());
    } finally {
      try {
        if (gen != null) {
          gen.close();
        }
        if (writer != null) {
          writer.close();
        }
      } catch (IOException e) {
        sysErr.println("Closing stream error, ignore. "
            + e.getLocalizedMessage());
      }
    }
    return null;
  }

  /**
   * Returns null after printing the message when the text is not valid JSON or does not fit clazz.
   * Callers such as isNotFound rely on that null to mean "not this shape".
   */
  public static <T> T toObject(String buff, Class<T> clazz) {
    try {
      return mapper.readValue(buff, clazz);
    } catch (JsonParseException e) {
      sysErr.println(e.getLocalizedMessage());
    } catch (JsonMappingException e) {
      sysErr.println(e.getLocalizedMessage());
    } catch (IOException e) {
      sysErr.println(e.getLocalizedMessage());
    }
    return null;
  }

  /**
   * 
   * @param conf
   *          configuration
   * @return resource manager host
   */
  public static String getRMHost(Configuration conf) {
    String address = null;
    // With HA on, the value comes from the address key of the resource manager instance chosen by
    // the configuration. Otherwise it comes from the plain key, and the library default is used
    // when the key is unset.
    if (HAUtil.isHAEnabled(conf)) {
      // get the address of the configured resource manager instance
      address =
          HAUtil.getConfValueForRMInstance(YarnConfiguration.RM_ADDRESS,
              YarnConfiguration.DEFAULT_RM_ADDRESS, conf);
    } else {
      address =
          conf.get(YarnConfiguration.RM_ADDRESS,
              YarnConfiguration.DEFAULT_RM_ADDRESS);
    }
    address = address.trim();

    // add a dummy scheme when missing so the host can be parsed
    URI uri = null;
    boolean hasScheme = address.contains("://");
    try {
      uri =
          hasScheme ? URI.create(address) : URI
              .create("dummyscheme://" + address);
    } catch (IllegalArgumentException e) {
      // Turns the parser's IllegalArgumentException into one whose message includes the bad
      // address.
      throw new IllegalArgumentException(
          "Does not contain a valid host:port authority: " + address);
    }

    // java.net.URI returns null here when the authority does not parse as a server host, so
    // callers can receive null.
    String host = uri.getHost();

    return host;
  }

  /**
   * 
   * @param conf
   *          configuration
   * @return web addresses of the resource managers
   */
  public static String[] getActiveHosts(Configuration conf) {
    // Without HA there is exactly one entry: the configured web address for the active scheme, or
    // else the hostname key (default "localhost") joined with the library's default web port for
    // that scheme.
    if (!HAUtil.isHAEnabled(conf)) {
      if (YarnConfiguration.useHttps(conf)) {
        String address =
            conf.get(YarnConfiguration.RM_WEBAPP_HTTPS_ADDRESS, null);
        if (address != null) {
          return new String[] {address};
        }
        return new String[] {conf.get("yarn.resourcemanager.hostname",
            "localhost")
            + ":"
            + YarnConfiguration.DEFAULT_RM_WEBAPP_HTTPS_PORT};
      } else {
        String address = conf.get(YarnConfiguration.RM_WEBAPP_ADDRESS, null);
        if (address != null) {
          return new String[] {address};
        }
        return new String[] {conf.get("yarn.resourcemanager.hostname",
            "localhost")
            + ":"
            + YarnConfiguration.DEFAULT_RM_WEBAPP_PORT};
      }
    }
    // With HA there is one entry per configured resource manager id, in the order the collection
    // returns them.
    Collection<String> rmIds = HAUtil.getRMHAIds(conf);
    /* check to enable security of hadoop */
    if (isRMSecurityEnabled(conf)) {
      // When Kerberos is on, copies the resource manager principal (empty if unset) into the
      // service user name key of the caller's configuration.
      conf.set("hadoop.security.service.user.name.key", conf.get(
          YarnConfiguration.RM_PRINCIPAL, ""));
    }

    List<String> hosts = new ArrayList<String>();
    for (String rmId : rmIds) {
      // Leaves RM_HA_ID in the caller's configuration set to the last id in the loop. An id whose
      // suffixed web address key is unset adds a null entry, because getTrimmed gives null for
      // absent keys.
      conf.set(YarnConfiguration.RM_HA_ID, rmId);
      if (YarnConfiguration.useHttps(conf)) {
        hosts.add(conf.getTrimmed(HAUtil.addSuffix(
            YarnConfiguration.RM_WEBAPP_HTTPS_ADDRESS, rmId)));
      } else {
        hosts.add(conf.getTrimmed(HAUtil.addSuffix(
            YarnConfiguration.RM_WEBAPP_ADDRESS, rmId)));
      }
    }
    return hosts.toArray(new String[hosts.size()]);
  }

  /**
   * conf must actually be a YarnConfiguration, or the cast throws ClassCastException. The RPC
   * target is built from conf alone; rmId only selects which suffixed web address key is read.
   * IOExceptions from the proxy or the status call propagate.
   */
  public static String getActiveAddress(Configuration conf, String rmId)
      throws IOException {
    // query the HA state of the resource manager
    int rpcTimeout =
        conf.getInt("ha.failover-controller.cli-check.rpc-timeout.ms",
            20000);
    RMHAServiceTarget target = new RMHAServiceTarget((YarnConfiguration) conf);
    HAServiceProtocol proto = target.getProxy(conf, rpcTimeout);
    HAServiceProtocol.HAServiceState state =
        proto.getServiceStatus().getState();
    if (HAServiceProtocol.HAServiceState.ACTIVE.equals(state)) {
      // use the active resource manager web service address
      String hostNameConfKey = "";
      if (YarnConfiguration.useHttps(conf)) {
        hostNameConfKey =
            HAUtil.addSuffix(YarnConfiguration.RM_WEBAPP_HTTPS_ADDRESS, rmId);
      } else {
        hostNameConfKey =
            HAUtil.addSuffix(YarnConfiguration.RM_WEBAPP_ADDRESS, rmId);
      }

      String address = conf.getTrimmed(hostNameConfKey);
      if (address == null) {
        // An active resource manager with no web address configured for rmId is treated as a
        // configuration error rather than returning null.
        throw new YarnRuntimeException("Bad configuration for "
            + hostNameConfKey);
      }
      return address;
    }
    // A standby or any other non-active state gives null, so callers can try the next id.
    return null;
  }

  /**
   * @return whether kerberos enabled or not
   */
  public static boolean isRMSecurityEnabled(Configuration conf) {
    // UserGroupInformation keeps this configuration process-wide, so the call also affects later
    // security checks elsewhere in the JVM.
    UserGroupInformation.setConfiguration(conf);
    return UserGroupInformation.isSecurityEnabled();
  }
}
