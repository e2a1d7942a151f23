/*
 * Plain value holder for spinner entries: name is the display text, pcode the code, back1 an extra
 * field that AssemblySql fills with a pickup area's region class, and shipModeName a delivery
 * method name. Fields stay null until set.
 */
package com.ixradex.stampstore.spinner;

/**
 * <b>类名</b>: CommonItem<br>
 * <b>描述</b>: 下拉框数据项：名称、编码、备用字段（自提地区的地域分类）、配送方式名称 <br>
 */
public class CommonItem {

	private String name;
	private String pcode;
	private String back1;
	private String shipModeName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getBack1() {
		return back1;
	}

	public void setBack1(String back1) {
		this.back1 = back1;
	}

	public String getShipModeName() {
		return shipModeName;
	}

	public void setShipModeName(String shipModeName) {
		this.shipModeName = shipModeName;
	}
}
