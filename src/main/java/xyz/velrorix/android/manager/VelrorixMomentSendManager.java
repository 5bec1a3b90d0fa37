package xyz.velrorix.android.manager;

import com.raizlabs.android.dbflow.f.a.a.a_2;
import com.raizlabs.android.dbflow.f.a.q;

import io.a.b.b_2;
import io.a.d.f;
import io.a.e_2;
import io.a.h_2;
import io.a.i;

import java.util.List;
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

    private MomentSender sender = new MomentSender();
    private ArrayBlockingQueue<PendingMomentModel> pendingMoments = new ArrayBlockingQueue<>(999);
    private boolean isInited = false;

    public void init(){
        if(isInited){
            initPendingMoments();
            return;
        }
        sender.start();
        isInited = true;
    }

    private synchronized void initPendingMoments(){
        if(pendingMoments.size() == 0){
            e_2.a(1)
                    .a(5L, TimeUnit.SECONDS)
                    .a(new i<Integer>() {

                        b_2 disposable;

                        @Override
                        public void onSubscribe(b_2 d) {
                            this.disposable = d;
                        }

                        @Override
                        public void onNext(Integer integer) {
                            if(disposable != null && !disposable.isDisposed()){
                                disposable.dispose();
                            }
                            List<PendingMomentModel> sendingMoments = getSendingMoments();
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

        pendingMoment.save();

        pendingMoments.add(pendingMoment);

        //发广播，通知发送队列已变化
        VelrorixSendMomentReceiver.updateMomentSendingQueueChanged(AppContextHolder.getContext());

    }

    public List<PendingMomentModel> getSendingMoments(){
        List<PendingMomentModel> results = q.a(new a_2[0])
                .a(PendingMomentModel.class)
                .d();
        return results;
    }

    private void removeItem(PendingMomentModel pendingMomentModel) {
        PendingMomentModel copy = new PendingMomentModel();
        copy.setUuid(pendingMomentModel.getUuid());
        copy.delete();

        //发广播，通知发送队列已变化
        VelrorixSendMomentReceiver.updateMomentSendingQueueChanged(AppContextHolder.getContext());
    }

    private void updateItemStatus(final PendingMomentModel pendingMomentModel, int status) {
        q.a(PendingMomentModel.class)
                .a(PendingMomentModelAdapter.STATUS.b(status))
                .a(PendingMomentModelAdapter.UUID.b(pendingMomentModel.getUuid()))
                .i();
    }

    class MomentSender extends Thread{

        @Override
        public void run() {
            doSend();
        }

        private void doSend(){
            while(true){
                try {
                    PendingMomentModel bean = pendingMoments.take();
                    int type = -1;
                    if("image".equals(bean.getType())){
                        type = MomentUploader.TYPE_IMAGE;
                    }else if("sight".equals(bean.getType()) || "circle_sight".equals(bean.getType())){
                        type = MomentUploader.TYPE_SIGHT;
                    }
                    if(type == -1){
                        continue;
                    }
                    MomentUploader.upload(bean.getLocalPath(), type)
                            .a(new f<String, h_2<Boolean>>() {
                                @Override
                                public h_2<Boolean> apply(String url) throws Exception {
                                    updateItemStatus(bean, 1);
                                    VelrorixMomentSendBean momentBean = null;
                                    if("image".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateImgMoment(url, bean.getContent());
                                    }else if("sight".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateSightMoment(url, bean.getContent());
                                    }else if("circle_sight".equals(bean.getType())){
                                        momentBean = VelrorixMomentSendBean.generateCircleSightMoment(url, bean.getContent());
                                    }
                                    Response<BaseResponse> response = ServiceFactory.create(HeyNowFeedService.class)
                                            .doSendMoment(momentBean)
                                            .execute2();
                                    if(response.isSuccessful() && response.body().isSuccess()){
                                        return e_2.a(true);
                                    }else{
                                        updateItemStatus(bean, -1);
                                        return e_2.a(new Exception());
                                    }
                                }
                            })
                            .a(new i<Boolean>() {

                                b_2 disposable;

                                @Override
                                public void onSubscribe(b_2 d) {
                                    this.disposable = d;
                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if(disposable != null && !disposable.isDisposed()){
                                        disposable.dispose();
                                    }
                                    updateItemStatus(bean, 2);
                                    removeItem(bean);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    updateItemStatus(bean, -1);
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
