/*
 * Holds the three names that identify a running application: product line, application and module.
 * Its fields stay null until set, so Example fills all three before handing the object to
 * KeyGenerator.
 */
package com.taldabex.framework.common.basemodel;

/**
 * The running application: product line, application and module names.
 */
public class Application {
	private String productLine;
	private String applicationName;
	private String moduleName;

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
