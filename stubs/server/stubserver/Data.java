// Stand-in for the app's backend server: its data (parks from stubs/parks.json, users in memory) and helpers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {

    static class Gate {
        String name;
        double lat;
        double lon;
    }

    static class Offer {
        String name;
        double price;
        int days;
    }

    static class Park {
        String id;
        String name;
        String address;
        double lat;
        double lon;
        Double price; // null: no price known
        boolean epay;
        boolean charging;
        int free;
        List<Gate> gates = new ArrayList<Gate>();
        List<Offer> offers = new ArrayList<Offer>();
    }

    static class Car {
        String ID;
        String ENGINENO;
        String MEMBERID;
        String CARNUM;
    }

    static class Bought {
        String carnum;
        Park park;
        Offer offer;
        String ordertime;
        String orderendtime;
    }

    static class User {
        String mobile;
        String password;
        String name = "";
        String email = "";
        String address = "";
        double amount;
        List<Car> cars = new ArrayList<Car>();
        List<Bought> bought = new ArrayList<Bought>();
        List<String[]> bills = new ArrayList<String[]>(); // time, item, amount
    }

    final Map<String, Park> parks = new LinkedHashMap<String, Park>();
    final Map<String, User> users = new LinkedHashMap<String, User>();
    int nextCarId = 1;

    Data(File dir) {
        try {
            String text = new String(Files.readAllBytes(new File(dir, "parks.json").toPath()), StandardCharsets.UTF_8);
            List<Park> list = new Gson().fromJson(text, new TypeToken<List<Park>>() {
            }.getType());
            for (Park p : list) {
                parks.put(p.id, p);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read parks.json in " + dir, e);
        }
    }

    User user(String mobile) {
        return mobile == null ? null : users.get(mobile);
    }

    Car addCar(User u, String carnum, String engineno) {
        Car car = new Car();
        car.ID = String.valueOf(nextCarId++);
        car.MEMBERID = u.mobile;
        car.CARNUM = carnum;
        car.ENGINENO = engineno == null ? "" : engineno;
        u.cars.add(car);
        return car;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The inverse of the app's Encryption.encrypt(str, key, true); null when the text is no such cipher. */
    static String decrypt(String cipher, String key) {
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(cipher);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String k = md5(key);
        String tmp = new String(raw, StandardCharsets.UTF_8);
        if (tmp.length() % 2 != 0) {
            return null;
        }
        StringBuilder pairs = new StringBuilder();
        for (int i = 0; i < tmp.length(); i++) { // undo ed(): the same XOR with md5(key)
            pairs.append((char) (tmp.charAt(i) ^ k.charAt(i % k.length())));
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pairs.length(); i += 2) { // each pair is a key char and the text char XOR it
            out.append((char) (pairs.charAt(i + 1) ^ pairs.charAt(i)));
        }
        return out.toString();
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    /** A price as the app shows it in "价钱: X/小时": no trailing ".0" for whole numbers. */
    static String priceText(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
}
