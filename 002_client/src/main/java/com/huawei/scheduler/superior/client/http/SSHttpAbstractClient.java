/*
 * Builds the base web service URLs for the client and reads error bodies returned by the server.
 * init pairs the scheme chosen by the secure flag with every host:port entry and stores the result
 * in address for subclasses, so it has to run before any request is built. isNotFound and
 * getForbiddenMsg parse a response body through ClientUtil.toObject into FailureExceptionReason
 * and check the exception name held in its RemoteException member.
 */
package com.huawei.scheduler.superior.client.http;

import com.huawei.scheduler.superior.client.util.ClientUtil;

import java.io.PrintStream;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public abstract class SSHttpAbstractClient implements SSHttpClient {
  protected String[] address = null;

  protected boolean useHttps = false;

  protected PrintStream syserr = System.err;

  @Override
  public void init(final String[] rmWebAddress, final boolean secure) {
    this.useHttps = secure;
    String scheme = secure ? SCHEME_HTTPS : SCHEME_HTTP;
    // Overwrites any earlier address array, so calling init again switches every base URL to the
    // new hosts and scheme.
    this.address = getAddress(scheme, rmWebAddress);
  }

  private String[] getAddress(String scheme, final String[] webaddressarray) {
    ArrayList<String> lst = new ArrayList<String>();
    for (String webaddress : webaddressarray) {
      lst.add(scheme + "://" + webaddress + SS_WS_PREFIX);
    }
    return lst.toArray(new String[lst.size()]);
  }

  /**
   * Returns false both when the body does not parse (toObject prints the error and returns null)
   * and when it holds no RemoteException.
   */
  protected boolean isNotFound(String response) {
    FailureExceptionReason failure =
        ClientUtil.toObject(response, FailureExceptionReason.class);
    if (failure != null && failure.isNotFound()) {
      return true;
    }
    return false;
  }

  protected String getForbiddenMsg(String response) {
    FailureExceptionReason failure =
        ClientUtil.toObject(response, FailureExceptionReason.class);
    if (failure != null && failure.isForbidden()) {
      String message = failure.getMessage();
      // Keeps only the text after the first colon, leading space included. For example,
      // "a.b.ForbiddenException: denied" gives " denied". A message with no colon gives null, the
      // same as a non-forbidden body.
      if (message != null && message.indexOf(":") != -1) {
        return message.substring(message.indexOf(":") + 1);
      }
    }
    return null;
  }

  /**
   * Fields map directly, with unknown keys ignored. Through the JAXB name, the JSON key
   * "RemoteException" fills remoteException.
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class FailureExceptionReason {
    private static final String NOT_FOUND_EXCEPTION = "NotFoundException";

    private static final String FORBIDDEN_EXCEPTION = "ForbiddenException";

    @XmlElement(name = "RemoteException")
    RemoteExceptionMessage remoteException;

    public boolean isNotFound() {
      if (remoteException == null) {
        return false;
      }
      return NOT_FOUND_EXCEPTION
          .equals(this.remoteException.getException());
    }

    public boolean isForbidden() {
      if (remoteException == null) {
        return false;
      }
      return FORBIDDEN_EXCEPTION
          .equals(this.remoteException.getException());
    }

    /**
     * Does not check remoteException for null. getForbiddenMsg calls it only after isForbidden has
     * confirmed the member is present.
     */
    public String getMessage() {
      return this.remoteException.getMessage();
    }
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @JsonIgnoreProperties(ignoreUnknown = true)
  static class RemoteExceptionMessage {
    private String exception;

    private String message;

    public String getException() {
      return exception;
    }

    public void setException(String exception) {
      this.exception = exception;
    }

    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      this.message = message;
    }
  }
}
