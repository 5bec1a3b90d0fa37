package xyz.velrorix.android.service.request;

/**
 * 不关心内容的 JSON 返回
 */
public class JsonResult {
}
