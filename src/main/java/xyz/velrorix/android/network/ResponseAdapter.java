/*
 * Converts any response body into an IResponse so callers can test business success the same way.
 * A null body becomes an error result, an IResponse is returned as is, and any other object counts
 * as success. BizResult supplies the synthetic results.
 */
package xyz.velrorix.android.network;

public class ResponseAdapter implements ResponseConverter {

    public static final ResponseAdapter INSTANCE = new ResponseAdapter();

    private static final ResponseConverter DEFAULT_CONVERTER = new ResponseConverter() {
        @Override
        public IResponse convert(Object body) {
            if (body instanceof IResponse) {
                return (IResponse) body;
            }
            return BizResult.successResult();
        }
    };

    /**
     * Private and static, so every INSTANCE.convert uses the default converter.
     */
    private static ResponseConverter converter = DEFAULT_CONVERTER;

    @Override
    public IResponse convert(Object body) {
        // A null body, for example from an empty response, yields the ERROR_CODE result and so
        // counts as failure.
        if (body != null && converter != null) {
            return converter.convert(body);
        }
        return BizResult.errorResult();
    }

    public static class BizResult implements IResponse {

        private String code;
        private String message;
        private Object data;

        @Override
        public boolean isSuccess() {
            // The code must equal "0" exactly; a null code or ERROR_CODE means failure.
            return SUCCESS_CODE.equals(code);
        }

        @Override
        public String getErrorMsg() {
            return message;
        }

        public void setMsg(String msg) {
            this.message = msg;
        }

        @Override
        public String getResultCode() {
            return code;
        }

        @Override
        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public static BizResult successResult() {
            BizResult result = new BizResult();
            result.setCode(SUCCESS_CODE);
            result.setMsg("");
            return result;
        }

        public static BizResult errorResult(String code, String msg) {
            BizResult result = new BizResult();
            result.setCode(code);
            result.setMsg(msg);
            return result;
        }

        public static BizResult errorResult() {
            BizResult result = new BizResult();
            result.setCode(ERROR_CODE);
            result.setMsg("");
            return result;
        }

    }
}
