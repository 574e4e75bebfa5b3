/*
 * Plain data holder for one app entry, with four public string fields set by the constructor.
 */
package com.renrenix.listaseventossucesos.util;

public class DuhnnApps {
	
	public String app_name, app_name_es, package_name, drawable_name;

	public DuhnnApps(String name, String name_es, String package_name, String drawable_name){
		
		this.app_name = name;
		this.app_name_es = name_es;
		this.package_name = package_name;
		this.drawable_name = drawable_name;
	}

}
