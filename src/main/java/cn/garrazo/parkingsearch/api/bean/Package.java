/*
 * Holds a plate number for plate package data.
 */
package cn.garrazo.parkingsearch.api.bean;

/**
 * 车牌套餐信息
 * 
 */
public class Package {
	String carnum = null;
}
