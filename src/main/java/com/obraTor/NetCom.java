/*
 * sendMsg accepts a SendMessage and returns without doing anything.
 */
package com.obraTor;

public class NetCom {
	public NetCom() {

	}

	public void sendMsg(SendMessage msg) {
	}

}
