/*
 * Turns an ErrorInfo into message text. With no response it uses a fixed "cannot connect to
 * network" text. With a BaseResponse body it uses that body's error message. Otherwise it uses the
 * HTTP status code as text, for example "404".
 */
package xyz.velrorix.android.network;

import xyz.velrorix.android.service.response.BaseResponse;

public class ErrorMessageResolver {

    private static RequestKeyResolver resolver = new RequestKeyResolver() {
        @Override
        public String resolveKey(ErrorInfo errorInfo) {
            if(errorInfo.getResponse() == null){
                return "无法连接网络";
            }
            if(errorInfo.getResponse().body() instanceof BaseResponse){
                // This can be null when the server sent no message.
                return ((BaseResponse) errorInfo.getResponse().body()).getErrorMsg();
            }
            return String.valueOf(errorInfo.getResponse().code());
        }
    };

    public static String resolve(ErrorInfo errorInfo) {
        if (resolver == null) {
            return "";
        } else {
            return resolver.resolveKey(errorInfo);
        }
    }
}
