/*
 * Shows errors as toasts on the main thread, but only while the context is a live Activity. The
 * converter builds the message: for business errors with a server message it uses that text,
 * otherwise a fixed "cannot connect to network" text. handle returns true whenever a message is
 * produced, which the default converter always does.
 */
package xyz.velrorix.android.network;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrorix.lib.toast.ToastUtils;

import xyz.velrorix.android.network.message.MessageConsumer;
import xyz.velrorix.android.network.message.MessageProvider;
import xyz.velrorix.android.network.message.PromptMessage;
import xyz.velrorix.android.util.ActivityUtils;

public class ToastErrorHandler implements ErrorHandler {
    private Context context;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageConsumer errorListener = new MessageConsumer() {
        @Override
        public void accept(final PromptMessage message) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The context is checked when the runnable runs, so an activity that finishes
                    // before then shows no toast. A non-Activity context never shows one.
                    if (context instanceof Activity && ActivityUtils.isActivityAlive((Context) context)) {
                        ToastUtils.makeText(context, String.valueOf(message.getText())).show();
                    }
                }
            };
            // Off the main thread the toast is posted to it; on the main thread it runs at once.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(runnable);
            } else {
                runnable.run();
            }

        }
    };

    /**
     * DefaultErrorConverter never returns null, so handle returns true for every error.
     */
    private MessageProvider errorConverter = DefaultErrorConverter.INSTANCE;

    public ToastErrorHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handle(ErrorInfo errorInfo) {
        PromptMessage message = errorConverter.provide(errorInfo);
        if (message != null) {
            errorListener.accept(message);
            return true;
        }
        return false;
    }

    public static class DefaultErrorConverter implements MessageProvider {

        public static final DefaultErrorConverter INSTANCE = new DefaultErrorConverter();

        @Override
        public PromptMessage provide(ErrorInfo errorInfo) {
            //业务错误时优先使用服务端返回的错误信息
            if (errorInfo.getType() == 3) {
                IResponse response = errorInfo.getBizResponse();
                if (response != null ) {
                    // An empty or null server message falls back to the fixed text.
                    if (TextUtils.isEmpty(response.getErrorMsg())) {
                        return PromptMessage.create("无法连接网络");
                    } else {
                        return PromptMessage.create(response.getErrorMsg());
                    }
                }
            }
            // Used for types 1 and 2, and for type 3 when there is no business response.
            return PromptMessage.create("无法连接网络");
        }
    }
}
