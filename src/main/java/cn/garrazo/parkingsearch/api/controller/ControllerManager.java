/*
 * Creates one instance of each of the four request controllers when the manager is constructed,
 * and the getters hand out those same instances for the manager's lifetime. release() forwards to
 * each controller's release but keeps the references, so the getters still return the released
 * objects afterwards.
 */
package cn.garrazo.parkingsearch.api.controller;

/**
 * 管理各个网络请求实例
 *
 */
public class ControllerManager {
	
	private RegisterControl mRegisterControl = null;
	private LoginControl mLoginControl = null;
	private PersonalCarControl mPersonalCarControl = null;
	private SMSControl mSMSControl = null;
	
	public ControllerManager() {
		
		if(mRegisterControl == null) {
			mRegisterControl = new RegisterControl();
		}
		
		if(mLoginControl == null) {
			mLoginControl = new LoginControl();
		}
		
		if(mPersonalCarControl == null) {
			mPersonalCarControl = new PersonalCarControl();
		}
		
		if(mSMSControl == null) {
			mSMSControl = new SMSControl();
		}
	}
	
	public RegisterControl getRegisterControl() {
		return mRegisterControl;
	}
	
	public LoginControl getLoginControl() {
		return mLoginControl;
	}
	
	public PersonalCarControl getPersonalCarControl() {
		return mPersonalCarControl;
	}
	
	public SMSControl getSMSControl() {
		return mSMSControl;
	}
	
	/**
	 * The controllers are released in the order they were created.
	 */
	public void release() {
		
		if(mRegisterControl != null) {
			mRegisterControl.release();
		}
		
		if(mLoginControl != null) {
			mLoginControl.release();
		}
		
		if(mPersonalCarControl != null) {
			mPersonalCarControl.release();
		}
		
		if(mSMSControl != null) {
			mSMSControl.release();
		}
	}
}
