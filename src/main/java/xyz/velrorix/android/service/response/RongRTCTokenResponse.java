package xyz.velrorix.android.service.response;

/**
 * 融云音视频开始Token返回数据
 */

public class RongRTCTokenResponse {
}
