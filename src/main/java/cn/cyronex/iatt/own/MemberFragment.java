/*
 * Shows the signed-in teacher's profile and lets them replace their head picture by taking a photo
 * or picking one, then cropping and uploading it. Tapping the head image opens a dialog. The
 * camera path writes head2.jpg. The gallery callback compresses the picked image into head2.jpg.
 * Both then launch the system crop, which writes head3.jpg under request code CROP. That result
 * calls modifyHeadImg, which posts head3.jpg; on success it renames the file to head.jpg and
 * signals MyHandler to store the returned URL and show the picture. The stages share only these
 * fixed file names under the user data path, and initData rebuilds the screen on every onResume.
 */
package cn.cyronex.iatt.own;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.GroupFragment;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.ImageCompereUtils;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;
import cn.cyronex.iatt.own.bean.Teacher;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberFragment extends Fragment {

    private IatApplication iApp;

    /**
     * Passed to imagePicker.startGallery as the fragment that launches the gallery; onDestroy sets
     * it back to null.
     */
    public static MemberFragment current;

    private CircleImageView imgHead;
    private TextView name, id, sex, college, major, loginBtn, aboutBtn, nickName;
    private RelativeLayout botLayout;
    /**
     * Both dialogs are built anew on each tap of the head image, so the fields only hold the most
     * recent instance for its dismiss calls.
     */
    private Dialog editPicDialog, loginDialog;
    private String mFilePath;
    private ImagePicker imagePicker;
    private ImageView setUp;

    /**
     * The three request codes are consecutive, so the single range check in onActivityResult, 3 to
     * 5, covers all of them.
     */
    private static final int CAMERA = 3;
    private static final int PICK = 4;
    private static final int CROP = 5;
    /**
     * Created in onCreateView, so its messages are handled on the main thread regardless of which
     * thread the upload callback runs on.
     */
    private Handler handler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first so ImagePicker can match its own request code and fire the onPickImage
        // callback set up in the album listener.
        imagePicker.onActivityResult(getActivity(), requestCode, resultCode, data);
        // Cancelled results and any other request code fall through untouched, leaving head2.jpg
        // and head3.jpg as they were.
        if (requestCode >= CAMERA && requestCode <= CROP && resultCode == Activity.RESULT_OK) {
            if (requestCode >= CAMERA) {
                Uri uri = null;
                // The camera intent supplies EXTRA_OUTPUT, so its result data can be null; the uri
                // is only read on the PICK path.
                if (data != null) {
                    uri = data.getData();
                }
                // A PICK result is decoded and saved as head2.jpg at JPEG quality 50, so the next
                // step reads the same file the camera path writes.
                if (requestCode == PICK) {
                    ContentResolver resolver = getActivity().getContentResolver();
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, uri);
                        if (bitmap != null) {
                            File file = new File(iApp.getUserDataPath() + "/head2.jpg");
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                            fos.flush();
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a read or write failure nothing is cropped or uploaded.
                        return;
                    }
                }
                if (requestCode == CAMERA || requestCode == PICK) {
                    // Camera and pick results both get rotated and recompressed in place over
                    // head2.jpg before cropping.
                    Bitmap bitmap = ImageCompereUtils.rotaingImageView(iApp.getUserDataPath() + "/head2.jpg");
                    ImageCompereUtils.compressImg(bitmap, new File(iApp.getUserDataPath() + "/head2.jpg"));
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                    Uri sourceUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // setFlags replaces the flags added above with the same single read grant,
                        // so the crop app can still read the source.
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件

                        sourceUri = FileProvider.getUriForFile(getContext(), "cn.cyronex.iatt.FileProvider", new File(iApp.getUserDataPath() + "/head2.jpg"));
                    } else {
                        sourceUri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head2.jpg"));
                    }
                    intent.setDataAndType(sourceUri, "image/*");//设置要剪切的文件
                    intent.putExtra("s_crop", "true");
                    intent.putExtra("return-data", false);  //若为false则表示不返回数据
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);// 裁剪框比例
                    intent.putExtra("outputX", 600);// 输出图片大小
                    intent.putExtra("outputY", 600);// 输出图片大小
                    intent.putExtra("scale", true);
                    intent.putExtra("circleCrop", true);
                    // The crop output goes to head3.jpg; the CROP branch below checks for that
                    // file and uploads it.
                    intent.putExtra("output", Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg")));
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, CROP);
                } else {
                    // Reached only for CROP; if the crop app wrote nothing, no upload is
                    // attempted.
                    File newFile = new File(iApp.getUserDataPath() + "/head3.jpg");
                    if (newFile.exists()) {
                        modifyHeadImg();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // iApp must be set here, before onCreateView, because every listener and initData build
        // paths from getUserDataPath.
        iApp = (IatApplication) getContext().getApplicationContext();
        imagePicker = new ImagePicker();
        // The library's own cropping is off because this class runs the system crop intent itself
        // with a 1:1, 600×600 output.
        imagePicker.setCropImage(false);  // 关闭裁剪功能
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The translucent status flag is set on the hosting activity's window, so it stays in
        // effect for other content in that activity too.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        View view = inflater.inflate(R.layout.member_fragment, container, false);
        botLayout = (RelativeLayout) view.findViewById(R.id.bot_layout);
        aboutBtn = (TextView) view.findViewById(R.id.about_btn);
        loginBtn = (TextView) view.findViewById(R.id.login_btn);
        nickName = (TextView) view.findViewById(R.id.nickname);
        name = (TextView) view.findViewById(R.id.stu_name);
        id = (TextView) view.findViewById(R.id.stu_id);
        sex = (TextView) view.findViewById(R.id.stu_sex);
        college = (TextView) view.findViewById(R.id.stu_college);
        major = (TextView) view.findViewById(R.id.stu_major);
        imgHead = (CircleImageView) view.findViewById(R.id.imghead);
        setUp = (ImageView) view.findViewById(R.id.set_up);

        // Holds the fragment weakly, so an upload that finishes after the fragment is gone does
        // not keep it in memory.
        handler = new MyHandler(this);

        aboutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AboutActivity.class));
            }
        });

        setUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), UpdateInfoActivity.class));
            }
        });

        // Ends the group chat connection and clears its term id and the session before opening
        // LoginActivity; the login button in the prompt dialog repeats this sequence.
        loginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GroupFragment.wsManager != null) {//断开之前的连接
                    GroupFragment.wsManager.stopConnect();
                    GroupFragment.wsManager = null;
                }
                if (GroupFragment.chatTermId != null) {
                    GroupFragment.chatTermId = null;
                }
                iApp.setmSession("");
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
            }
        });

        imgHead.setOnClickListener(new View.OnClickListener() {//点击头像弹出弹框
            @Override
            public void onClick(View view) {


                // A non-empty last teacher id is the signed-in test used throughout; signed-out
                // users get a login prompt instead of the picture editor.
                if(Utils.isNoEmpty(iApp.getLastTeaId())) {

                    editPicDialog = new Dialog(getContext(), R.style.Dialog_FS);
                    View layout = LayoutInflater.from(getContext()).inflate(R.layout.edit_pic_dialog, null);

                    TextView camera = (TextView) layout.findViewById(R.id.camera);//拍照
                    TextView album = (TextView) layout.findViewById(R.id.album);//相册选取
                    TextView cancel = (TextView) layout.findViewById(R.id.cancel);//取消

                    cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            editPicDialog.dismiss();
                        }
                    });

                    camera.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The permission is only checked, not requested; when it is missing
                            // the user is told to enable it in the phone's app permission
                            // settings, and the dialog stays open.
                            int checkPermission = getContext().getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iatt");
                            if(checkPermission != PackageManager.PERMISSION_GRANTED){
                                Toast.makeText(getContext(), "摄像头启动失败，请尝试在手机应用权限管理中打开权限", Toast.LENGTH_SHORT).show();
                            } else {
                                Intent data = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri uri;
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(getContext(),"cn.cyronex.iatt.FileProvider",new File(iApp.getUserDataPath() + "/head2.jpg"));
                                    data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }else{
                                    uri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head2.jpg"));
                                }
                                // With EXTRA_OUTPUT set, the camera writes the full photo straight
                                // to head2.jpg, which onActivityResult then rotates and crops.
                                data.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(data, CAMERA);
                                editPicDialog.dismiss();
                            }
                        }
                    });
                    album.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the camera path, the picked image is handled here in the
                            // callback and cropped directly, not through the PICK branch of
                            // onActivityResult.
                            imagePicker.startGallery(MemberFragment.current, new ImagePicker.Callback() {
                                @Override
                                public void onPickImage(Uri imageUri) {
                                    // Any earlier head2.jpg is removed before compressImg writes
                                    // the new one.
                                    File smallFile = new File(iApp.getUserDataPath() + "/head2.jpg");
                                    if(smallFile.exists()) {
                                        smallFile.delete();
                                    }
                                    // The picked image is read through imageUri.getPath, so a file
                                    // path is expected from ImagePicker here.
                                    Bitmap bitmap = ImageCompereUtils.rotaingImageView(imageUri.getPath());
                                    ImageCompereUtils.compressImg(bitmap, smallFile);
                                    Intent intent = new Intent("com.android.camera.action.CROP");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    Uri sourceUri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  // 添加这一句表示对目标应用临时授权该Uri所代表的文件

                                        sourceUri = FileProvider.getUriForFile(getContext(), "cn.cyronex.iatt.FileProvider", new File(iApp.getUserDataPath() + "/head2.jpg"));
                                    } else {
                                        sourceUri = Uri.fromFile(new File(iApp.getUserDataPath() + "/head2.jpg"));
                                    }
                                    intent.setDataAndType(sourceUri, "image/*");//设置要剪切的文件
                                    intent.putExtra("s_crop", "true");
                                    intent.putExtra("return-data", false);  //若为false则表示不返回数据
                                    intent.putExtra("aspectX", 1);// 裁剪框比例
                                    intent.putExtra("aspectY", 1);// 裁剪框比例
                                    intent.putExtra("outputX", 600);// 输出图片大小
                                    intent.putExtra("outputY", 600);// 输出图片大小
                                    intent.putExtra("scale", true);
                                    intent.putExtra("circleCrop", true);
                                    intent.putExtra("output", Uri.fromFile(new File(iApp.getUserDataPath() + "/head3.jpg")));
                                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                    // Builds the same crop request as onActivityResult, so the
                                    // CROP result is handled there in the same way.
                                    startActivityForResult(intent, CROP);
                                }
                            });
                            // Dismissed right after the gallery starts; the callback still runs
                            // later because it only needs iApp and the fragment.
                            editPicDialog.dismiss();
                        }
                    });

                    editPicDialog.setContentView(layout);
                    editPicDialog.setCanceledOnTouchOutside(true);
                    editPicDialog.show();
                } else {
                    // Reuses the general base_dialog layout, relabelling its fields as a login
                    // prompt and hiding the teacher name line; btn1 cancels and btn2 logs in.
                    loginDialog = new Dialog(getContext(), R.style.Dialog_FS);
                    View layout = LayoutInflater.from(getContext()).inflate(R.layout.base_dialog, null);

                    TextView btn1 = (TextView) layout.findViewById(R.id.ziliao);
                    TextView title = (TextView) layout.findViewById(R.id.sub_name);
                    TextView body = (TextView) layout.findViewById(R.id.class_room);
                    TextView teaname = (TextView) layout.findViewById(R.id.tea_name);
                    TextView btn2 = (TextView) layout.findViewById(R.id.close);
                    title.setText("登录提示");
                    body.setText("学号未登录，是否前往登录？");
                    teaname.setVisibility(View.GONE);
                    btn1.setText("取消");
                    btn2.setText("登录");

                    btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginDialog.dismiss();
                        }
                    });

                    btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same teardown as the main login button: stop and drop the socket
                            // manager and clear the chat term before going to login.
                            if (GroupFragment.wsManager != null) {//断开之前的连接
                                GroupFragment.wsManager.stopConnect();
                                GroupFragment.wsManager = null;
                            }
                            if (GroupFragment.chatTermId != null) {
                                GroupFragment.chatTermId = null;
                            }
                            iApp.setmSession("");
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                            loginDialog.dismiss();
                        }
                    });
                    loginDialog.setContentView(layout);
                    loginDialog.setCanceledOnTouchOutside(true);
                    loginDialog.show();
                }
            }
        });

        return view;
    }

    /**
     * Switches between the signed-in and signed-out layouts, fills the profile and picks a head
     * picture source. Called on every onResume, so changes made in LoginActivity or
     * UpdateInfoActivity show up on return.
     */
    public void initData() {

        if(Utils.isNoEmpty(iApp.getLastTeaId())) {

            aboutBtn.setVisibility(View.GONE);
            setUp.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
            botLayout.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            // Without DataModule.instance the method stops after the visibility changes, leaving
            // the text fields and head image as they were.
            if(DataModule.instance == null){
                return;
            }
            Teacher teacher = iApp.getTeacher();
            if(teacher != null) {
                nickName.setText(teacher.getNickname());
                name.setText(teacher.getTruename());
                id.setText(teacher.getTeacherId());
                sex.setText(teacher.getSex());
                college.setText(teacher.getCompany());
                major.setText(teacher.getSchool());
            } else {
                // With no cached Teacher, only the stored id is shown and the head falls through
                // to the default picture.
                id.setText(iApp.getLastTeaId());
            }

            File headFile = new File(iApp.getUserDataPath() + "/head.jpg");
            // A local head.jpg always wins; if it exists but cannot be decoded, the current image
            // is left in place rather than reset.
            if (headFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iApp.getUserDataPath() + "/head.jpg");
                if (null != bitmap) {
                    imgHead.setImageBitmap(bitmap);
                }
                return;
            } else if(teacher != null && Utils.isNoEmpty(iApp.getLastTeaId())    && Utils.isNoEmpty(iApp.getSchoolIp()) && Utils.isNoEmpty(teacher.getHeadPicUrl())) {
                // The download target is head.jpg itself, so later calls take the local branch
                // instead of downloading again.
                MyHttpUtils.getInstance().downFile(teacher.getHeadPicUrl(), headFile, iApp, new MyHttpUtils.OnListener() {
                    @Override
                    public void onFailed() {
                        Picasso.with(getContext()).load(R.drawable.head_no_pic).into(imgHead);
                    }

                    @Override
                    public void onSuccess(String obj) {
                        Picasso.with(getContext()).load(headFile).into(imgHead);
                    }
                });
                return;
            }
        } else {

            aboutBtn.setVisibility(View.VISIBLE);
            setUp.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.GONE);

            botLayout.setVisibility(View.GONE);
        }
        // Shown for signed-out users and for signed-in users with no local or downloadable head
        // picture.
        imgHead.setImageResource(R.drawable.head_no_pic);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        current = null;
        // Drops queued upload messages; any sent later still pass MyHandler's weak-reference
        // check.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records the head2.jpg path under "file_path" before the state is saved.
        outState.putString("file_path", iApp.getUserDataPath() + "/head2.jpg");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * what 1 means the upload succeeded and obj is the server's response text; what 3 means it
     * failed. Any other value is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MemberFragment> fragmentWeakReference;

        public MyHandler(MemberFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MemberFragment fragment = fragmentWeakReference.get();
            if(fragment != null) {
                if(msg.what == 1) {
                    try {
                        // head2.jpg is deleted before parsing, so it is gone even if the JSON then
                        // fails to parse.
                        Utils.deleteDir(new File(fragment.iApp.getUserDataPath() + "/head2.jpg"));
                        if (msg.obj != null) {
                            JSONObject jsonObject = new JSONObject((String) msg.obj);
                            ContentValues values = new ContentValues();
                            values.put("head_pic_url", jsonObject.optString("headImg"));
                            // Stores the server's headImg value in the teacher row whose id equals
                            // the last teacher id; a missing key gives optString's empty string.
                            fragment.iApp.getEachDBManager().updateTable("teacher", values, "id = ?", new String[]{fragment.iApp.getLastTeaId()});
                        }
                        // Reads head.jpg, which onSuccess has already renamed from head3.jpg
                        // before sending this message.
                        Bitmap bitmap = BitmapFactory.decodeFile(fragment.iApp.getUserDataPath() + "/head.jpg");
                        fragment.imgHead.setImageBitmap(bitmap);
                        Toast.makeText(fragment.getContext(), "头像修改成功！", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (msg.what == 3) {
                    Toast.makeText(fragment.getContext(), "头像上传失败，请检查网络连接情况！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads the cropped head3.jpg under "head_pic" to the teacher update endpoint on the school
     * IP. Both outcomes go through handler, so the UI work runs on the main thread.
     */
    private void modifyHeadImg(){
        final File headFile = new File(iApp.getUserDataPath() + "/head3.jpg");
        String url = String.format("http://%s/teacher/updateInfo", iApp.getSchoolIp());
        HashMap<String, Object> param = new HashMap<>();
        param.put("head_pic", headFile);
        MyHttpUtils.getInstance().post(url, iApp, getActivity(), param, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onSuccess(String obj) {
                // Renaming before the message is sent means MyHandler and later initData calls
                // both read the new picture as head.jpg.
                headFile.renameTo(new File(iApp.getUserDataPath() + "/head.jpg"));
                Message message = new Message();
                message.what = 1;
                message.obj = obj;
                handler.sendMessage(message);
            }
        });
    }
}
