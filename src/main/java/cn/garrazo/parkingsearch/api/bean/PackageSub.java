/*
 * Package-private holder of one package order's name, times, car park and price.
 */
package cn.garrazo.parkingsearch.api.bean;

class PackageSub{
	public PackageSub() {
		super();
	}

	String packagename = null;
	
	String ordertime = null;
	
	String orderendtime = null;
	
	String parkname = null;
	
	String price = null;
}
