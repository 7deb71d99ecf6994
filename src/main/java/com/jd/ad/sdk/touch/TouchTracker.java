/*
 * Records one touch gesture from MotionEvents and turns it, together with many device and network
 * attributes, into a single Base64 string. recordEvent must see the gesture's events first: it
 * clears the move list on down, appends moves, and keeps the down and up points in shared fields.
 * buildReport then reads that state, samples up to nine move points with relative times, builds a
 * touch summary with buildTouchInfo, nests it in buildDeviceInfo's output, and prefixes a 12-digit
 * hex code from hashKey. It logs any exception and returns an empty string instead of throwing.
 */
package com.jd.ad.sdk.touch;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;

import com.jd.ad.sdk.text.TextBuilder;
import com.jd.ad.sdk.net.NetworkUtil;
import com.jd.ad.sdk.util.AppContext;
import com.jd.ad.sdk.util.AppInfo;
import com.jd.ad.sdk.util.DeviceInfo;
import com.jd.ad.sdk.util.IdentityInfo;
import com.jd.ad.sdk.util.IdProvider;
import com.jd.ad.sdk.util.JsonValue;
import com.jd.ad.sdk.util.Logger;
import com.jd.ad.sdk.util.RuntimeInfo;
import com.jd.ad.sdk.util.SystemStats;

import h.b.b;
import h.b.c_2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class TouchTracker {

    /**
     * Cap on the move series. recordEvent trims down to this many points, and buildReport sends at
     * most this many to sampling: the first point plus the newest MAX_POINTS - 1.
     */
    public static final int MAX_POINTS = 400;
    /**
     * recordEvent trims only when the list holds more than this many points, so it grows to 1000
     * entries before dropping back to 400 plus the new point.
     */
    public static final int TRIM_THRESHOLD = 999;
    /**
     * buildReport divides the full point count by this to get the sampling step, aiming at about
     * ten samples. buildPointSeries caps the result at nine.
     */
    public static final int SAMPLE_DIVISOR = 10;
    /**
     * Move points of the current gesture in arrival order. ACTION_DOWN clears it, and buildReport
     * may append a copy of downPoint to it.
     */
    public List<TouchPoint> points;
    public TouchPoint downPoint;
    /**
     * Not reset on ACTION_DOWN, so until the next up or cancel it still holds the previous
     * gesture's release point.
     */
    public TouchPoint upPoint;

    public TouchTracker() {
        points = new ArrayList<>();
    }

    public static c_2 pointToJson(String x, String y, String time) throws b {
        c_2 jsonObject = new c_2();
        jsonObject.S("x", x);
        jsonObject.S("y", y);
        jsonObject.S("time", time);
        return jsonObject;
    }

    /**
     * Needs at least three elements. Index 2 equal to zero is reported as radius -1. A shorter or
     * null array throws an exception that is not b, and buildReport's catch turns it into an empty
     * report.
     */
    public static c_2 buildRadiusJson(double[] location) throws b {
        c_2 jsonObject = new c_2();
        if (location[2] == 0) {
            jsonObject.Q("radius", -1);
        } else {
            jsonObject.P("radius", location[2]);
        }
        return jsonObject;
    }

    public static c_2 buildGeoJson(double[] location) throws b {
        c_2 jsonObject = new c_2();
        jsonObject.P("lat", location[0]);
        jsonObject.P("lon", location[1]);
        return jsonObject;
    }

    /**
     * Both time spans come from buildReport. lastPoint is the last move point, or the down point
     * when there were no moves. If upPoint or lastPoint is missing, last_position falls back to
     * zeros for x, y and time.
     */
    public final c_2 buildTouchInfo(long duration, long touchTime, int screenWidth, int screenHeight,
                                  TouchPoint lastPoint) {

        c_2 jsonObject = new c_2();
        try {
            // JsonValue.of yields String values here, which is the type pointToJson takes for
            // every coordinate and time.
            jsonObject.U("last_down_up_time", JsonValue.of(duration));
            jsonObject.U("first_move_up_time", JsonValue.of(touchTime));

            jsonObject.U("screen_width", JsonValue.of(screenWidth));
            jsonObject.U("screen_height", JsonValue.of(screenHeight));
            jsonObject.U("last_position",
                    upPoint != null && lastPoint != null ?
                            pointToJson(JsonValue.of(upPoint.x),
                                    JsonValue.of(upPoint.y),
                                    JsonValue.of(upPoint.time - lastPoint.time)) :
                            pointToJson(JsonValue.of(0.0),
                                    JsonValue.of(0.0),
                                    JsonValue.of(0.0)));
            jsonObject.U("af", JsonValue.of(DeviceInfo.getAf()));
            jsonObject.U("sof", JsonValue.of(DeviceInfo.getSof(AppContext.get())));
            jsonObject.U("sl", JsonValue.of(DeviceInfo.getSl(AppContext.get())));
            jsonObject.U("rc", JsonValue.of(DeviceInfo.getRc(AppContext.get())));
            jsonObject.U("em", JsonValue.of(DeviceInfo.getEm()));

            jsonObject.toString();
        } catch (b e) {
            Logger.log(TextBuilder.create("Exception: ").append(e.toString()).toString());
        }

        return jsonObject;
    }

    public void clearPoints() {
        if (points == null || points.isEmpty()) {
            return;
        }
        points.clear();
    }

    /**
     * Only b is caught. Keys set before it is thrown stay in the returned text. Any other
     * exception, such as a short location array or carrier codes array, passes to buildReport.
     */
    public final String buildDeviceInfo(c_2 touchInfo) {
        c_2 jsonObject = new c_2();
        try {
            Application context = AppContext.get();

            jsonObject.U("af", DeviceInfo.getAf());
            jsonObject.U("sof", DeviceInfo.getSof(context));
            jsonObject.U("sl", DeviceInfo.getSl(context));
            jsonObject.U("rc", DeviceInfo.getRc(context));
            jsonObject.U("em", DeviceInfo.getEm());

            jsonObject.U("jbr", RuntimeInfo.getJbr());
            jsonObject.U("ip", IdentityInfo.getIp());
            jsonObject.U("bundle", AppInfo.getBundle(context));

            double[] location = IdentityInfo.getLocation();
            jsonObject.U("geo", buildGeoJson(location));
            jsonObject.U("ext", buildRadiusJson(location));

            jsonObject.U("os", "android");
            jsonObject.U("osv", DeviceInfo.getOsVersion());
            jsonObject.U("model", DeviceInfo.getModel());
            jsonObject.U("hwv", DeviceInfo.getHwVersion());

            // The touch summary is nested under ppc only when given. buildReport always passes
            // one.
            if (touchInfo != null) {
                jsonObject.U("ppc", touchInfo);
            }

            jsonObject.U("osupdatetime", DeviceInfo.getOsUpdateTime());
            jsonObject.U("didmd5", IdentityInfo.getDidMd5());
            jsonObject.U("oid", IdProvider.get());

            jsonObject.U("ua", DeviceInfo.getUserAgent());
            jsonObject.U("connectiontype", NetworkUtil.getConnectionType(context));
            jsonObject.U("make", DeviceInfo.getMake());
            jsonObject.U("hwmodel", DeviceInfo.getHwModel());
            jsonObject.U("hwmachine", DeviceInfo.getHwMachine());

            jsonObject.U("hardware", DeviceInfo.getHardware());
            jsonObject.U("carrier", NetworkUtil.getCarrier(context));
            jsonObject.U("flashver", "");
            jsonObject.U("language", DeviceInfo.getLanguage(context));
            jsonObject.U("screenwidth", DeviceInfo.getScreenSize(context)[0]);
            jsonObject.U("screenheight", DeviceInfo.getScreenSize(context)[1]);

            jsonObject.U("ppi", DeviceInfo.getPpi(context));
            String[] carrierCodes = DeviceInfo.getCarrierCodes(context);
            jsonObject.U("countrycode", carrierCodes[0]);
            jsonObject.U("mobilenetworkcode", carrierCodes[1]);
            jsonObject.U("sysmemory", DeviceInfo.getSysMemory());
            jsonObject.U("sysdisksize", DeviceInfo.getSysDiskSize(context));

            jsonObject.U("machinetype", DeviceInfo.getMachineType());
            jsonObject.U("board", DeviceInfo.getBoard());
            jsonObject.U("bootloader", DeviceInfo.getBootloader());
            jsonObject.U("display", DeviceInfo.getDisplay());
            jsonObject.U("fingerprint", DeviceInfo.getFingerprint());

            jsonObject.U("freediskspace", DeviceInfo.getFreeDiskSpace(context));
            jsonObject.U("cpufrequency", DeviceInfo.getCpuFrequency());
            jsonObject.U("maxcpufrequency", DeviceInfo.getMaxCpuFrequency());
            jsonObject.U("mincpufrequency", DeviceInfo.getMinCpuFrequency());
            jsonObject.U("cputype", DeviceInfo.getCpuType());

            jsonObject.U("sensors", DeviceInfo.getSensors(context));
            jsonObject.U("physicalcpu", DeviceInfo.getPhysicalCpu());
            jsonObject.U("makephoneavailable", DeviceInfo.isMakePhoneAvailable(context));
            jsonObject.U("touchidavailable", DeviceInfo.isTouchIdAvailable(context));

            c_2 batteryInfo = DeviceInfo.getBatteryInfo(context);
            jsonObject.U("remainingbatterylevel", batteryInfo.C("level"));
            jsonObject.U("plugged", batteryInfo.C("plugged"));

            jsonObject.U("sdkapilevel", DeviceInfo.getSdkApiLevel());
            jsonObject.U("gyro", DeviceInfo.getGyro(context));
            jsonObject.U("jdappinstalled", AppInfo.isJdAppInstalled());

            jsonObject.toString();
        } catch (b e) {
            Logger.log(TextBuilder.create("Exception: ").append(e.toString()).toString());
        }

        return jsonObject.toString();
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it always returns 12 hex digits
     * in 0-b. The step is length/12 in integer division, so a key shorter than 12 characters has
     * step 0 and uses its first character 12 times. For a 24-character key starting with 'a', the
     * step is 2, and char 97 % 12 = 1 gives the first digit "1".
     */
    public final String hashKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int step = (int) Math.floor (key.length() / 12);
        int arraySize = 12;
        StringBuilder hashKey = new StringBuilder ();
        for (int i = 0; i < arraySize; i++) {
            Integer integer = Integer.valueOf(key.charAt (i * step));
            int result = integer % arraySize;
            hashKey.append (Integer.toHexString (result));
        }
        return hashKey.toString();
    }

    /**
     * Returns "" for a null list, a step below 1, or fewer points than the step. Otherwise at
     * least one point is taken, so get(0) below is in range.
     */
    public final String buildPointSeries(List<TouchPoint> points, int step) {
        String result = "";
        if (points == null || step < 1 || points.size() < step) {
            return result;
        }
        //按步长等间隔采样，最多取9个点
        int count =(int)Math.floor(points.size()/step);

        if(count>9){
           count=9;
        }

        List<TouchPoint> newPoints = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            // Takes the last point of each step-sized block, at indexes step-1, 2*step-1 and so
            // on. For 25 points with step 2, the count is 12, capped to 9, so indexes 1, 3, …, 17
            // are used.
            newPoints.add(points.get((i + 1) * step - 1));
        }
        // Starting from the first sample's own time makes its delta 0. Each later delta is
        // measured from the previous sample, not from the gesture start.
        long lastTime = newPoints.get(0).time;
        StringBuilder seriesBuilder = new StringBuilder();
        for (TouchPoint point : newPoints) {
            seriesBuilder.append("|");
            seriesBuilder.append(point.x);
            seriesBuilder.append(",");
            seriesBuilder.append(point.y);
            seriesBuilder.append(",");
            seriesBuilder.append(point.time - lastTime);
            lastTime = point.time;
        }
        return seriesBuilder.toString();
    }

    public void recordEvent(MotionEvent event) {
        if (event == null) {
            return;
        }
        // The action is compared unmasked, so pointer down and up events for extra fingers match
        // no case and fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                // The down point rounds its coordinates. Up, cancel and move points truncate them
                // through intValue.
                downPoint = new TouchPoint(Math.round(event.getX()), Math.round(event.getY()), System.currentTimeMillis());
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upPoint = new TouchPoint(new Double(event.getX()).intValue(),
                        new Double(event.getY()).intValue(), System.currentTimeMillis());
                break;

            case MotionEvent.ACTION_MOVE:

                if (points.size() > TRIM_THRESHOLD) {
                    List<TouchPoint> finalPoints = new ArrayList<>();
                    finalPoints.add(points.get(0));

                    // Keeps the first point plus the newest 399. The new point added next makes
                    // 401.
                    List<TouchPoint> subList = points.subList(points.size() - MAX_POINTS + 1, points.size());
                    finalPoints.addAll(subList);
                    points.clear();
                    points.addAll(finalPoints);
                    finalPoints.clear();
                }

                TouchPoint point = new TouchPoint(new Double(event.getX()).intValue(),
                        new Double(event.getY()).intValue(), System.currentTimeMillis());
                points.add(point);
                break;

            default:
                break;
        }
    }

    /**
     * Output before encoding: hashKey(key), then |count,duration,touchTime,width,height, then the
     * sampled |x,y,dt groups, then |upX,upY,dtFromLastPoint, then | and the device text. For
     * example, down at 1000, first move at 1010 and up at 1300 give duration 300 and touchTime
     * 290.
     */
    public String buildReport(String key) {

        long duration = 0;
        long touchTime = 0;
        int screenWidth, screenHeight;
        String pointSeries;
        try {
            // Taken before the down-point copy is added below, so a tap without moves reports 0
            // here.
            int count = points.size();
            if (downPoint != null && upPoint != null) {
                duration = upPoint.time - downPoint.time;
            }

            if (points.size() > 0) {
                TouchPoint firstPoint = points.get(0);
                if (firstPoint != null && upPoint != null) {
                    touchTime = upPoint.time - firstPoint.time;
                }
            }

            screenWidth = SystemStats.getScreenWidth(AppContext.get());
            screenHeight = SystemStats.getScreenHeight(AppContext.get());

            String base = "|" + count + "," + duration + "," + touchTime + ","
                    + screenWidth + "," + screenHeight;

            List<TouchPoint> newPoints = new ArrayList<>();

            if (points.size() > MAX_POINTS) {
                int originSize = points.size();
                newPoints.add(points.get(0));
                List<TouchPoint> subList = points.subList(originSize - MAX_POINTS + 1, originSize);
                newPoints.addAll(subList);
            } else {
                newPoints.addAll(points);
            }

            // The step comes from the full list size, but it is applied to newPoints, which may
            // hold only 400 points. With 1000 points the step is 100, so only 4 samples fit. At 10
            // points or fewer the step is 1, giving up to nine samples.
            int pointStep = points.size() > SAMPLE_DIVISOR ? (int) Math.floor(points.size() / SAMPLE_DIVISOR) : 1;
            pointSeries = buildPointSeries(newPoints, pointStep);

            //至少确保有一个采样点
            if (downPoint != null && points.isEmpty()) {
                points.add(downPoint.copy());
            }
            TouchPoint lastPoint = null;
            if (points != null && points.size() > 0) {
                lastPoint = points.get(points.size() - 1);
            }
            String up = "";
            if (upPoint != null && lastPoint != null) {
                up = "|" + upPoint.x + "," + upPoint.y + ","
                        + (upPoint.time - lastPoint.time);
            }

            c_2 touchInfo = buildTouchInfo(duration, touchTime, screenWidth, screenHeight, lastPoint);

            String deviceInfo = "|" + buildDeviceInfo(touchInfo);

            String report = base + pointSeries + up + deviceInfo;
            String finalData = hashKey(key) + report;

            if (TextUtils.isEmpty(finalData)) {
                return "";
            }

            // Encodes with the platform default charset. URL_SAFE replaces + and / with - and _,
            // and NO_WRAP keeps the result on one line.
            return Base64.encodeToString(finalData.getBytes(Charset.defaultCharset()), Base64.URL_SAFE | Base64.NO_WRAP);

        } catch (Exception ex) {
            Logger.log(TextBuilder.create("Exception: ").append(ex.toString()).toString());
        }

        return "";
    }

}
