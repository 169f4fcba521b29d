/*
 * Collects identity-card details for submission. Tapping ll_identify opens a photo picker. The
 * first chosen path comes back in onActivityResult, where it is downscaled, JPEG-compressed,
 * encoded and sent to IdCardRecognizer. The recognizer's JSON reply is passed through
 * resultHandler, which parses it and fills the four fields. Submit checks the fields, maps the sex
 * text to "0" or "1" and sends submitIdentity with the user token; success toasts and closes the
 * screen.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.qwy.magic.magicimage.bean.IdCardInfo;
import com.qwy.magic.magicimage.util.BitmapEncoder;
import com.qwy.magic.magicimage.util.IdCardRecognizer;
import com.utils.module.StringUtils;
import com.utils.module.toast.ToastUtils;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserManager;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 身份证信息提交
 */
public class IdentifyCardActivity extends BaseActivity{
    private EditText nameEdit;
    private EditText sexEdit;
    private EditText identifyEdit;
    private EditText addressEdit;
    /**
     * Re-encodes as JPEG and lowers the quality by 10 each pass until the output is at most 100
     * KB or the quality 0 has been tried, then decodes the bytes back into a Bitmap.
     */
    private Bitmap compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // The size test uses integer KB, so output up to 103423 bytes passes (103423 / 1024 =
        // 100).
        while (baos.toByteArray().length / 1024 > 100 && options >= 0) {    //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            // The first pass repeats quality 100, because options is reduced only after each
            // compress call.
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * Decodes in two passes: a bounds-only read of the dimensions, then a subsampled decode, whose
     * result is then quality-compressed.
     */
    private Bitmap decodeSampledBitmap(String data_path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeFile(data_path, options);

        // Calculate inSampleSize
        int reqHeight = 800;
        int reqWidth = 480;

        options.inJustDecodeBounds = false;
        int be = 1;//be=1表示不缩放

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // A landscape image wider than 480 scales by width/480, and a portrait image taller than
        // 800 by height/800; e.g. 3000x4000 gives 4000/800 = 5. A square image takes neither
        // branch and stays at 1. The decoder may round the sample size down to a power of two.
        if (outWidth > outHeight && outWidth > reqWidth) {
            be = (int) (options.outWidth / (float) reqWidth);
        } else if (outWidth < outHeight && outHeight > reqHeight) {
            be = (int) (options.outHeight / (float) reqHeight);
        }
        // Keeps the sample size at least 1 whatever the quotient.
        if (be <= 0) be = 1;
        options.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(data_path, options);
        bitmap = compressBitmap(bitmap);

        return bitmap;
    }


    @Override
    public void onSuccess(String from_tag, JSONObject data) throws JSONException {
        // Any successful reply toasts and closes the screen; the tag is not checked.
        super.onSuccess(from_tag, data);
        ToastUtils.showToast(activity,"\u63d0\u4ea4\u6210\u529f!");
        finish();
    }

    @Override
    public void onFailure(String from_tag, JSONObject jsonObject, String message) throws JSONException {
        super.onFailure(from_tag, jsonObject, message);
        ToastUtils.showToast(activity,"\u63d0\u4ea4\u5931\u8d25 !");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_identifycard;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        titleView.setText("\u8eab\u4efd\u4fe1\u606f\u63d0\u4ea4");
        nameEdit= (EditText) findViewById(R.id.et_name);
        sexEdit= (EditText) findViewById(R.id.et_sex);
        identifyEdit= (EditText) findViewById(R.id.et_identify);
        addressEdit= (EditText) findViewById(R.id.et_address);
        findViewById(R.id.ll_identify).setOnClickListener(this);
        findViewById(R.id.next_text).setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 233: photo picker, 666: photo preview
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            if (data != null) {
                // Only the first path of "SELECTED_PHOTOS" is used.
                List<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                Log.d("photos",photos.get(0)+","+Uri.parse(photos.get(0)));
                // Decode, compress, encode, then recognize; the reply string is handed to
                // resultHandler, created on the thread that built the activity, so the fields are
                // updated there.
                IdCardRecognizer.recognize(BitmapEncoder.encode(decodeSampledBitmap(photos.get(0))), new IdCardRecognizer.Callback() {
                    @Override
                    public void onResult(String responseBody) {
                        Log.e("feafea",responseBody);
                        Message message=Message.obtain();
                        message.obj=responseBody;
                        resultHandler.sendMessage(message);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the screen's own cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_identify:
                // The picker's choice comes back in onActivityResult.
                me.iwf.photopicker.PhotoPicker.builder().start(activity);
                break;
            case R.id.next_text:
                String address=addressEdit.getText().toString().trim();
                String identify=identifyEdit.getText().toString().trim();
                String name=nameEdit.getText().toString().trim();
                String sex=sexEdit.getText().toString().trim();
                // The sex, ID number and address share one message; the name is checked separately
                // with its own message.
                if (StringUtils.isEmpty(sex)||StringUtils.isEmpty(identify)||StringUtils.isEmpty(address)) {
                    ToastUtils.showToast(activity,"\u8bf7\u628a\u4fe1\u606f\u8865\u5145\u5b8c\u6574");
                }else{
                    if (StringUtils.isEmpty(name)) {
                        ToastUtils.showToast(activity,"\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
                        return;
                    }
                    // After trimming, sex must equal one of two fixed literals exactly: the first
                    // maps to "0", the second to "1", and anything else toasts and aborts.
                    if ("\u7537".equals(sex)) {
                        sex="0";
                    }else if ("\u5973".equals(sex))  {
                        sex="1";
                    }else{
                        ToastUtils.showToast(activity,"\u6027\u522b\u5fc5\u987b\u586b\u7537/\u5973");
                        return;
                    }
                    // Sends the tag, the stored user token, the address, ID number, mapped sex and
                    // name, and the fixed value "0".
                    requestHelper.submitIdentity("user/speedUpAudit",UserManager.token,address,identify,sex,name,"0");
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to PermissionGen so that its annotated callbacks run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    Handler resultHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // obj holds the raw recognizer reply; a code of 0 fills all four fields from the
            // parsed bean, and any other code only toasts.
            String data= (String) msg.obj;
            IdCardInfo bean=  new Gson().fromJson(data,IdCardInfo.class);
            if(bean.getCode()!=0){
                ToastUtils.showToast(activity,"\u56fe\u7247\u8bc6\u522b\u9519\u8bef\u8bf7\u91cd\u65b0\u9009\u62e9\u56fe\u7247");
            } else {
                nameEdit.setText(bean.getName());
                sexEdit.setText(bean.getSex());
                identifyEdit.setText(bean.getIdNumber());
                addressEdit.setText(bean.getAddress());
            }
        }
    };
}
