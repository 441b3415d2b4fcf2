/*
 * JAXB root element ssinfo carrying a single version string, bound through the field; the
 * no-argument constructor, which JAXB uses, starts it at 1.0.0.
 */
package com.huawei.scheduler.superior.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Super scheduler information.
 */
@XmlRootElement(name = "ssinfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class SSInfo {
	private String version;

	public SSInfo() {
		version = "1.0.0";
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String vVersion) {
		version = vVersion;
	}
}
