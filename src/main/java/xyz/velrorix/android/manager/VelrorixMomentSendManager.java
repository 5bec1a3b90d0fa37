/*
 * Queues pending moments and sends them one at a time on a background thread. For each moment it
 * uploads the media, then publishes it to the feed service, updating the database row status along
 * the way. Moments are saved to the database before they are queued. When the queue is empty, init
 * reloads the whole table into the queue after five seconds, so unsent moments survive a restart.
 * init must run before anything is sent because it starts the sender thread. The shared uuid set
 * stops a moment that is queued twice from being sent twice while it is in flight.
 */
package xyz.velrorix.android.manager;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import xyz.velrorix.android.api.Response;
import xyz.velrorix.android.api.ServiceFactory;
import xyz.velrorix.android.bean.VelrorixMomentSendBean;
import xyz.velrorix.android.broadcast.VelrorixSendMomentReceiver;
import xyz.velrorix.android.db.entity.PendingMomentModel;
import xyz.velrorix.android.db.entity.PendingMomentModelAdapter;
import xyz.velrorix.android.service.HeyNowFeedService;
import xyz.velrorix.android.service.response.BaseResponse;
import xyz.velrorix.android.util2.AppContextHolder;
import xyz.velrorix.android.util2.MomentUploader;

public enum VelrorixMomentSendManager{

    INSTANCE;

    /**
     * The consumer thread; init starts it once.
     */
    private MomentSender sender = new MomentSender();
    /**
     * Bounded to 999 items. add and addAll throw IllegalStateException when it is full, while take
     * blocks the sender while it is empty.
     */
    private ArrayBlockingQueue<PendingMomentModel> pendingMoments = new ArrayBlockingQueue<>(999);
    /**
     * Prevents a second Thread.start, which would throw IllegalThreadStateException.
     */
    private boolean isInited = false;
    //正在上传或发送的记录：它们重新入队的副本会被跳过，一条时刻只发一次
    private Set<String> sendingUuids = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Repeat calls skip starting the thread and only retry the restore from the database.
     */
    public void init(){
        if(isInited){
            initPendingMoments();
            return;
        }
        sender.start();
        isInited = true;
        initPendingMoments();
    }

    /**
     * Restores only when the in-memory queue is empty, so rows already queued are not added again
     * by this path. The delay runs on RxJava's computation scheduler, not the caller's thread.
     */
    private synchronized void initPendingMoments(){
        if(pendingMoments.size() == 0){
            Observable.just(1)
                    .delay(5L, TimeUnit.SECONDS)
                    .subscribe(new Observer<Integer>() {

                        Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            this.disposable = d;
                        }

                        @Override
                        public void onNext(Integer integer) {
                            if(disposable != null && !disposable.isDisposed()){
                                disposable.dispose();
                            }
                            // Reads every row whatever its status, including failed (-1) rows, so
                            // failed moments are retried after a restore.
                            List<PendingMomentModel> sendingMoments = getSendingMoments();
                            // addAll throws if the rows exceed the queue's remaining capacity.
                            pendingMoments.addAll(sendingMoments);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    public synchronized void sendNewVelrorixMoment(PendingMomentModel pendingMoment){

        // Saving first means the moment is kept in the table even if it is never taken from the
        // queue.
        pendingMoment.save();

        // Unlike put, add does not block; it throws when 999 items are already queued.
        pendingMoments.add(pendingMoment);

        //发广播，通知发送队列已变化
        VelrorixSendMomentReceiver.updateMomentSendingQueueChanged(AppContextHolder.getContext());

    }

    /**
     * Returns all rows of the pending table, in any status, queried on the caller's thread.
     */
    public List<PendingMomentModel> getSendingMoments(){
        return SQLite.select()
                .from(PendingMomentModel.class)
                .queryList();
    }

    private void removeItem(PendingMomentModel pendingMomentModel) {
        // Deletes through a new model that carries only the uuid, then broadcasts that the queue
        // changed.
        PendingMomentModel copy = new PendingMomentModel();
        copy.setUuid(pendingMomentModel.getUuid());
        copy.delete();

        //发广播，通知发送队列已变化
        VelrorixSendMomentReceiver.updateMomentSendingQueueChanged(AppContextHolder.getContext());
    }

    /**
     * The sender uses 1 after upload, 2 after publish, and -1 on failure. The update matches rows
     * by uuid without loading them.
     */
    private void updateItemStatus(final PendingMomentModel pendingMomentModel, int status) {
        SQLite.update(PendingMomentModel.class)
                .set(PendingMomentModelAdapter.STATUS.eq(status))
                .where(PendingMomentModelAdapter.UUID.eq(pendingMomentModel.getUuid()))
                .execute();
    }

    /**
     * The single consumer thread; its loop never exits.
     */
    class MomentSender extends Thread{

        @Override
        public void run() {
            doSend();
        }

        private void doSend(){
            while(true){
                try {
                    // Blocks until an item is available.
                    PendingMomentModel bean = pendingMoments.take();
                    // "image" maps to TYPE_IMAGE, and "sight" or "circle_sight" maps to
                    // TYPE_SIGHT. Any other type stays -1 and is dropped from the queue without
                    // touching its row.
                    int type = -1;
                    if("image".equals(bean.getType())){
                        type = MomentUploader.TYPE_IMAGE;
                    }else if("sight".equals(bean.getType()) || "circle_sight".equals(bean.getType())){
                        type = MomentUploader.TYPE_SIGHT;
                    }
                    if(type == -1){
                        continue;
                    }
                    // add returns false when the uuid is already in flight, for example when the
                    // restore re-queued a moment that was already queued. That copy is skipped.
                    if(!sendingUuids.add(bean.getUuid())){
                        continue;
                    }
                    // A row deleted after it was queued, such as one already sent, is not sent
                    // again. Its uuid is released so a later copy is not blocked.
                    if(SQLite.select().from(PendingMomentModel.class)
                            .where(PendingMomentModelAdapter.UUID.eq(bean.getUuid())).querySingle() == null){
                        sendingUuids.remove(bean.getUuid());
                        continue;
                    }
                    // The uuid stays in sendingUuids until onNext or onError releases it.
                    MomentUploader.upload(bean.getLocalPath(), type)
                            .flatMap(new Function<String, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(String url) throws Exception {
                                    // Status 1 marks the media as uploaded before publishing
                                    // starts.
                                    updateItemStatus(bean, 1);
                                    VelrorixMomentSendBean momentBean = null;
                                    // Only the three types accepted above reach this point, so one
                                    // of these branches sets momentBean.
                                    if("image".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateImgMoment(url, bean.getContent());
                                    }else if("sight".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateSightMoment(url, bean.getContent());
                                    }else if("circle_sight".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateCircleSightMoment(url, bean.getContent());
                                    }
                                    Response<BaseResponse> response = ServiceFactory.create(HeyNowFeedService.class)
                                            .doSendMoment(momentBean)
                                            .execute();
                                    // Publishing counts as done only when both the HTTP status is
                                    // 2xx and the body reports business success.
                                    if(response.isSuccessful() && response.body().isSuccess()){
                                        return Observable.just(true);
                                    }else{
                                        // Also sets -1 before signalling the error; onError then
                                        // sets -1 again.
                                        updateItemStatus(bean, -1);
                                        return Observable.error(new Exception());
                                    }
                                }
                            })
                            .subscribe(new Observer<Boolean>() {

                                Disposable disposable;

                                @Override
                                public void onSubscribe(Disposable d) {
                                    this.disposable = d;
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if(disposable != null && !disposable.isDisposed()){
                                        disposable.dispose();
                                    }
                                    // Status 2 is followed at once by deleting the row, so a sent
                                    // moment leaves the table.
                                    updateItemStatus(bean, 2);
                                    removeItem(bean);
                                    sendingUuids.remove(bean.getUuid());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The row stays with status -1, so the next restore retries
                                    // it. Releasing the uuid lets that retry through.
                                    updateItemStatus(bean, -1);
                                    sendingUuids.remove(bean.getUuid());
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
