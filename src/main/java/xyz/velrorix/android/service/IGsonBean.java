package xyz.velrorix.android.service;

/**
 * 标记由 Gson 序列化的数据类
 */
public interface IGsonBean {
}
