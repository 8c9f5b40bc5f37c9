/*
 * Builds the parameters for each server call (registration, login, SMS code, user profile, plates,
 * parking search, upgrade check) and sends them through request. request joins the server address
 * and endpoint path and hands the payload to an INet from NetManager, using JSON request and
 * response formats. POST calls send a JSONObject and GET calls send a string map. Calls that need
 * authentication attach a token from createToken, keyed by the password stored under
 * Constant.Status.PASSWORD or by a fixed key. Results and errors reach the caller only through the
 * NCallback.
 */
package cn.garrazo.parkingsearch.api;

import android.text.TextUtils;

import cn.garrazo.parkingsearch.App;
import cn.garrazo.parkingsearch.Constant.Status;
import cn.garrazo.parkingsearch.enums.AddressEnum;
import cn.garrazo.parkingsearch.net.HTTP;
import cn.garrazo.parkingsearch.net.NCallback;
import cn.garrazo.parkingsearch.net.connect.INet;
import cn.garrazo.parkingsearch.net.format.IRequestFormat;
import cn.garrazo.parkingsearch.net.format.IResponseFormat;
import cn.garrazo.parkingsearch.net.format.impl.JsonRequestFormat;
import cn.garrazo.parkingsearch.net.format.impl.JsonResponseFormat;
import cn.garrazo.parkingsearch.utils.Encryption;
import cn.garrazo.parkingsearch.utils.KVUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 接口中心
 * 
 */
public class API {

    /**
     * The token is the mobile, then "-u-", then the encryption of host+api+"_guid_"+guid, keyed by
     * psw, or by a fixed key when psw is null or empty.
     */
    public static String createToken(String api, String mobile, String psw) {
        /* Get Server Address */
        String server = AddressEnum.Server.val;
        if (server.startsWith("http://")) {
            server = server.substring(7, server.length());
        }
        /* Add HeadAddress and Api */
        String signature = server + api;

        /* Get GUID */
        String current = String.valueOf(System.currentTimeMillis());
        SecureRandom random = new SecureRandom();
        int rand = random.nextInt(10000);
        // rand is 0..9999, so rand % 9002 is 0..9001 and the suffix is 999..10000; for example,
        // rand 9500 gives 498, then 1497. The guid is the millisecond time followed by this
        // suffix.
        String secondPart = String.valueOf(999 + (rand % 9002));
        String guid = current + secondPart;

        /* get encryption string */
        String token;
        if (TextUtils.isEmpty(psw)) {
            token = Encryption.encrypt(signature + "_guid_" + guid, "ENCRYPTION_KEY_PLACEHOLDER", true);
        } else {
            token = Encryption.encrypt(signature + "_guid_" + guid, psw, true);
        }

        return new StringBuffer().append(mobile).append("-u-").append(token).toString();
    }

    /**
     * Registration sends the password encrypted with the fixed key instead of a token, plus an MD5
     * checksum over mobile and plate.
     */
    public void regist(String telenumber, String psw, String carnum, String messgagecode, NCallback callback) {
        // 生成Json对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", telenumber);
            String pass = Encryption.encrypt(psw, "ENCRYPTION_KEY_PLACEHOLDER", true);
            jsonObj.put("pwd", pass);
            jsonObj.put("numberplate", carnum);
            jsonObj.put("validatecode", messgagecode);

            // The checksum input is mobile, then plate, then a fixed suffix, in that order; any
            // change in order changes the MD5.
            String checkSumStr = telenumber + carnum + "12345";
            String checkSum = Encryption.Md5(checkSumStr);
            jsonObj.put("checksum", checkSum);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.Regist.val, jsonObj, HTTP.POST, callback);
    }

    public void login(String username, String password, NCallback callback) {
        // Login sends only the token; the password the user typed serves as the encryption key and
        // is not placed in the body.
        String token = createToken(AddressEnum.Login.val, username, password);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("token", token);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.Login.val, jsonObj, HTTP.POST, callback);
    }

    public void smsRegist(String mobile, NCallback callback) {
        // token
        String token = createToken(AddressEnum.SMS_CODE.val, mobile, null);
        // 生成Json对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("token", token);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.SMS_CODE.val, jsonObj, HTTP.POST, callback);
    }

    /**
     * 获取用户数据
     * 
     * @param telenumber
     * @param callback
     */
    public void getUserInfo(String telenumber, NCallback callback) {
        // GET parameters go in a string map instead of a JSONObject.
        Map<String, String> reqMap = new HashMap<String, String>();
        try {
            reqMap.put("mobile", telenumber);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.UserInfo.val, reqMap, HTTP.GET, callback);
    }

    public void updateUser(String userid, String name, String email, String address, NCallback callback) {
        // Uses the password saved in preferences, so it must already be stored; the token identity
        // here is userid rather than the stored username.
        String password = KVUtil.getString(App.get(), Status.PASSWORD);
        String token = createToken(AddressEnum.UserUpdate.val, userid, password);
        // 生成Json对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("USERID", userid);
            jsonObj.put("NAME", name);
            jsonObj.put("EMAIL", email);
            jsonObj.put("ADDRESS", address);
            jsonObj.put("token", token);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.UserUpdate.val, jsonObj, HTTP.POST, callback);
    }

    // 获取车牌信息
    public void getPlateNumList(String userId, NCallback callback) {
        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("userid", userId);
        request(AddressEnum.Server.val, AddressEnum.PlateNumList.val, reqMap, HTTP.GET, callback);
    }

    // 添加车牌信息
    public void plateNumAdd(String memberId, String carNum, String engineno, NCallback callback) {
        String password = KVUtil.getString(App.get(), Status.PASSWORD);
        // Uses the same stored-password token as updateUser, with memberId as the identity; the
        // JSON keys match Car's field names.
        String token = createToken(AddressEnum.PlateNumAdd.val, memberId, password);
        // 生成Json对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MEMBERID", memberId);
            jsonObj.put("CARNUM", carNum);
            jsonObj.put("ENGINENO", engineno);
            jsonObj.put("token", token);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.PlateNumAdd.val, jsonObj, HTTP.POST, callback);
    }

    // 删除车牌信息
    public void plateNumDelete(String id, NCallback callback) {
        String username = KVUtil.getString(App.get(), Status.USERNAME);
        String password = KVUtil.getString(App.get(), Status.PASSWORD);
        // Unlike the other plate calls, the token identity here is the stored username, since only
        // the plate record ID is passed in.
        String token = createToken(AddressEnum.PlateNumDel.val, username, password);
        // 生成Json对象
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ID", id);
            jsonObj.put("token", token);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.PlateNumDel.val, jsonObj, HTTP.POST, callback);
    }

    public void getParking(String parkingId, NCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            // Parking details are fetched by POST with the id under parkid and no token.
            jsonObj.put("parkid", parkingId);
        } catch (Exception e) {
            callback.onFailure(e);
        }
        request(AddressEnum.Server.val, AddressEnum.ParkingInfo.val, jsonObj, HTTP.POST, callback);
    }

    public void getParkingList(float u_lat, float u_lon, int radius, int epay, int distances, int price, int carnum,
            int limit, NCallback callback) {

        Map<String, String> reqMap = new HashMap<String, String>();
        // Each numeric argument is sent as its String.valueOf text; for example, latitude 31.25f
        // becomes "31.25" and radius 2000 becomes "2000".
        reqMap.put("u_lat", String.valueOf(u_lat));
        reqMap.put("u_lon", String.valueOf(u_lon));
        reqMap.put("radius", String.valueOf(radius));
        reqMap.put("epay", String.valueOf(epay));
        reqMap.put("distances", String.valueOf(distances));
        reqMap.put("price", String.valueOf(price));
        reqMap.put("carnum", String.valueOf(carnum));
        reqMap.put("limit", String.valueOf(limit));
        request(AddressEnum.Server.val, AddressEnum.ParkingList.val, reqMap, HTTP.GET, callback);
    }

    public void upgrade(String v, int t, NCallback callback) {

        Map<String, String> reqMap = new HashMap<String, String>();
        reqMap.put("v", v);
        reqMap.put("t", String.valueOf(t));

        request(AddressEnum.Server.val, AddressEnum.Upgrade.val, reqMap, HTTP.GET, callback);
    }

    private void request(String server, String api, Object request, int connectType, NCallback callback) {
        // Fresh format objects are built for each call. connectType (HTTP.GET or HTTP.POST) picks
        // the INet that NetManager creates. The URL is the plain concatenation server + api, so
        // any separator must already be in one of the two strings.
        IRequestFormat requestFormat = new JsonRequestFormat();
        IResponseFormat responseFormat = new JsonResponseFormat();

        INet net = App.get().getNetManager().create(connectType);
        net.request(requestFormat, responseFormat, server + api, request, callback);
    }
}
