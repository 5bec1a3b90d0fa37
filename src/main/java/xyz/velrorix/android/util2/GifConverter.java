/*
 * Runs GIF extraction from a source file on the RxJava io scheduler and reports the result to a
 * listener keyed by source path. gifConvertCallBack holds one pending listener per source. A
 * second request for a source already in progress only replaces the listener, so the running job
 * reports to the newest one. The listener is removed from the map before it is called, on success
 * or error, which frees the key for a later request.
 */
package xyz.velrorix.android.util2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import xyz.velrorix.android.graphics.StringPair;
import xyz.velrorix.android.graphics.gif.GifExtractor;

import java.util.concurrent.ConcurrentHashMap;

public enum GifConverter {
    INSTANCE;

    /*
    ConcurrentHashMap<String,GifConvertListener> key为源文件地址
     */
    ConcurrentHashMap<String,GifConvertListener> gifConvertCallBack = new ConcurrentHashMap<>();
    public void enqueueConvert(String sourceFilKey, String targetFilKey, GifConvertListener gifConvertCallBack){
        StringPair stringPair = new StringPair(sourceFilKey,targetFilKey);
        if (this.gifConvertCallBack.get(sourceFilKey) == null ){
            this.gifConvertCallBack.put(sourceFilKey,gifConvertCallBack);
            Observable.just(stringPair).map(new Function<StringPair, StringPair>() {
                @Override
                public StringPair apply(StringPair stringPair) throws Exception {
                    GifExtractor p = new GifExtractor(AppContextHolder.getContext(),stringPair.getFirst());
                    // The pair is returned unchanged so that onNext can find the listener by its
                    // first element.
                    p.extract(targetFilKey, 0L, 6000L, 3, 5, -1,-1);
                    return stringPair;
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer<StringPair>() {

                Disposable disposable;
                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(StringPair s) {
                    handleResult(s);
                }

                @Override
                public void onError(Throwable e) {
                    // No pair reaches onError, so the listener is removed using the captured
                    // source key instead.
                    GifConvertListener listener = GifConverter.this.gifConvertCallBack.remove(sourceFilKey);
                    if (listener != null){
                        listener.onFail(sourceFilKey, targetFilKey);
                    }
                }

                @Override
                public void onComplete() {

                }

                public void handleResult(StringPair s){
                    GifConvertListener listener = GifConverter.this.gifConvertCallBack.remove(s.getFirst());
                    if (listener != null){
                        listener.onGifConvertComplete(s.getFirst(),s.getSecond());
                    }
                    // Disposing after the single item is handled ends the subscription, so
                    // onComplete has no work to do.
                    disposable.dispose();
                }
            });
        } else {
            // Replacing the entry means the earlier caller for this source is not notified.
            this.gifConvertCallBack.put(sourceFilKey,gifConvertCallBack);
        }
    }

    public interface GifConvertListener{
        void onGifConvertComplete(String sourceFileKey,String targetFileKey);

        void onFail(String sourceFileKey,String targetFileKey);
    }
}
