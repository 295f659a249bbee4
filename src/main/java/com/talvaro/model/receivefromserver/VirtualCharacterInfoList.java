/*
 * Holds one name string, copied from its only constructor.
 */
package com.talvaro.model.receivefromserver;

public class VirtualCharacterInfoList {
	public String name;
	
	public VirtualCharacterInfoList (String name) {
		this.name = name;
	}

}
