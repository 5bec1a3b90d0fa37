/*
 * Builds a cold Observable that, once subscribed, runs the whole upload on the network executor:
 * it checks the file, fetches a token with a blocking call, posts a multipart form holding the
 * token and the file to the upload address from that token, and emits the url field of the JSON
 * reply. Failures reach the subscriber as errors: QiNiuUploadException for a missing file or a
 * failed upload, QiNiuTokenFailException for an unusable token reply.
 */
package xyz.velrorix.android.util2;

import com.google.gson.JsonParser;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.http.GET;
import xyz.velrorix.android.api.Call;
import xyz.velrorix.android.api.NetConfig;
import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.QiNiuCloudToken;
import xyz.velrorix.android.bean.exception.QiNiuTokenFailException;
import xyz.velrorix.android.bean.exception.QiNiuUploadException;
import xyz.velrorix.android.service.response.QiNiuTokenResponse;

/**
 * 上传图片或视频到云存储：先向服务端取上传凭证，再把文件传到凭证给出的上传地址，得到文件的访问地址
 */
public class MomentUploader {

    /**
     * Only TYPE_SIGHT switches the content type to video/mp4; every other value, TYPE_IMAGE
     * included, uploads as image/jpeg.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_SIGHT = 2;
    public static final int DEFAULT_TYPE = TYPE_IMAGE;

    /**
     * Retrofit interface that ServiceFactory turns into the token request.
     */
    private interface UploadTokenService {
        @GET("storage/token")
        Call<QiNiuTokenResponse> getUploadToken();
    }

    public static Observable<String> upload(String path, int type) {
        return upload(new File(path), type);
    }

    public static Observable<String> upload(final File file, final int type) {
        // fromCallable defers all work until subscription, and each subscription repeats both the
        // token fetch and the upload.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // 文件已不在磁盘上时在这里失败：请求头发出后请求体中断，会让连接池里的连接一直等待数据，
                // 下一个用到它的请求就会超时
                if (!file.isFile()) {
                    throw new QiNiuUploadException();
                }
                Response<QiNiuTokenResponse> response = ServiceFactory.create(UploadTokenService.class).getUploadToken().execute();
                // An HTTP failure, an empty body, a server-side failure flag or missing data all
                // count as a token failure.
                if (!response.isSuccessful() || response.body() == null || !response.body().isSuccess()
                        || response.body().getData() == null) {
                    throw new QiNiuTokenFailException();
                }
                QiNiuCloudToken token = response.body().getData();
                MediaType mediaType = MediaType.parse(type == TYPE_SIGHT ? "video/mp4" : "image/jpeg");
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("token", token.getToken())
                        .addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file))
                        .build();
                Request request = new Request.Builder().url(token.getUpload_url()).post(body).build();
                // A new client is built from the shared builder for each upload, and
                // try-with-resources closes the response on every path.
                try (okhttp3.Response uploaded = NetConfig.getInstance().getOkHttpBuilder().build().newCall(request).execute()) {
                    if (!uploaded.isSuccessful() || uploaded.body() == null) {
                        throw new QiNiuUploadException();
                    }
                    // Expects a JSON object with a string url field; a reply of another shape ends
                    // the Observable with the runtime error thrown here.
                    return new JsonParser().parse(uploaded.body().string()).getAsJsonObject().get("url").getAsString();
                }
            }
        }).subscribeOn(Schedulers.from(ExecutorHolder.getNetworkExecutor()));
    }
}
