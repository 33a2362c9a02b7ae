/*
 * Holds process-wide state for the app and starts third-party services at launch. onCreate starts
 * the X5 web engine and JPush, measures the screen to fix a 16:9 image size, and configures the
 * image loader. Activities then reach this object through getApplication() to read and write the
 * login session, the teacher, term and school data, the database managers and today's lesson
 * lists. Most fields stay null until a caller sets them. syncTimes, updates and mSession get their
 * first values in onCreate.
 */
package cn.cyronex.iatt.main;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.education.bean.SysConfig;
import cn.cyronex.iatt.main.utils.ComDBManager;
import cn.cyronex.iatt.main.utils.EachDBManager;
import cn.cyronex.iatt.own.bean.Teacher;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 总的app实例
 */
public class IatApplication extends MultiDexApplication {

    /**
     * Sent as the Cookie header of image downloads in ImageViewActivity. It starts as an empty
     * string, so no Cookie is added until setmSession gives it a value.
     */
    private String mSession;
    // 存放今天的课程同步时间
    private List<SyncTime> syncTimes = null;
    // 存放今天的课程
    private List<Lesson> updates = null;
    // 标记后台有无课程上课
    private boolean bgLesson;
    // 上次登录用户的用户名密码
    private String lastTeaId;
    private String lastTeaPwd;
    // 存放老师数据
    private Teacher teacher;
    // 当前学期id
    private String currTermId;
    // 存放学校IP
    private String schoolIp;
    // 图片宽度
    private long imgWidth;
    // 图片高度
    private long imgHight;
    // 极光
    private String registrationID;
    // 用户数据路径
    private String userDataPath;
    // 各个表操作对象
    private EachDBManager eachDBManager;
    /**
     * Both managers stay null until setEachDBManager and setComDBManager are called. onCreate does
     * not build them, so callers must be ready for null before login code has set them.
     */
    private ComDBManager comDBManager;
    // 系统配置
    private SysConfig sysConfig;
    /**
     * Kept apart from currTermId: each has its own getter and setter, and neither is derived from
     * the other.
     */
    private String termId;

    /**
     * Computed once when the class loads, from the external storage root. It is the image loader's
     * disk cache folder, and being public static it can be read without an application instance.
     */
    public static String BITMAP_CACHE_DIR = Environment.getExternalStorageDirectory().toString() + "/BAL/bitmap_cache/";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs and before code from those files is loaded.
        MultiDex.install(this);
    }

    /**
     * 初始化图片加载器
     */
    public void initImageLoader() {
        // The settings apply to the singleton ImageLoader, so this must run before any image is
        // shown through it; onCreate calls it as its last step.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // NORM_PRIORITY - 2 is 5 - 2 = 3, so loading threads yield to the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // 10 * 1024 * 1024 = 10485760 bytes of decoded bitmaps, with the least recently used
        // evicted first.
        config.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
        config.diskCache(new UnlimitedDiscCache(new File(BITMAP_CACHE_DIR)));
        config.diskCacheSize(50 * 1024 * 1024);
        // LIFO serves the newest request first, so images just brought into view load before older
        // queued ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 判断app是否在调试
     */
    public boolean isApkInDebug() {
        // Reads the debuggable bit from the manifest flags. Any exception leaves the default
        // false, so logging gated on this stays off.
        boolean isDebug = false;
        try {
            ApplicationInfo info = getApplicationInfo();
            isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return isDebug;
    }

    /**
     * @Description: 将dp值转换为px值
     * @param: [dp]
     */
    private int dp2px(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 3.0, 32dp gives
        // 96.5 and becomes 96.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onCreate() {
        // The JPush calls below set a silence span from 0:00 to 23:59 and keep at most 3
        // notifications. The registration ID is read once here and nothing in the class updates it
        // afterwards.
        super.onCreate();

        // x5浏览器初始化
        QbSdk.initX5Environment(this, null);

        // 初始化jpush服务
        JPushInterface.init(this);
        // 不接收某一时段推送
        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
        // 通知栏消息数量
        JPushInterface.setLatestNotificationNumber(this, 3);
        // 获取RegistrationID
        registrationID = JPushInterface.getRegistrationID(this);

        // Empty lists rather than null, so getSyncTimes and getUpdates can be iterated right after
        // launch. mSession starts empty for the same reason.
        syncTimes = new ArrayList<>();
        updates = new ArrayList<>();
        mSession = "";

        // 获取屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // widthPixels is the full display width: 1080 px at density 3.0 gives 1080 - 96 = 984.
        imgWidth = dm.widthPixels - dp2px(32);// 屏幕宽度减去32dp
        // Long integer division keeps a 16:9 box and drops the fraction: 984 * 9 / 16 = 8856 / 16
        // = 553.
        imgHight = imgWidth * 9 / 16;

        // 初始化图片加载配置
        initImageLoader();

    }

    /**
     * 获取数据库操作对象
     * @return
     */
    public EachDBManager getEachDBManager() {
        return eachDBManager;
    }

    public void setEachDBManager(EachDBManager eachDBManager) {
        this.eachDBManager = eachDBManager;
    }

    public ComDBManager getComDBManager() {
        return comDBManager;
    }

    public void setComDBManager(ComDBManager comDBManager) {
        this.comDBManager = comDBManager;
    }

    /**
     * Holds the value captured in onCreate, not a fresh query to JPush.
     */
    public String getRegistrationID() {
        return registrationID;
    }

    public String getUserDataPath() {
        return userDataPath;
    }

    public void setUserDataPath(String userDataPath) {
        this.userDataPath = userDataPath;
    }

    public long getImgWidth() {
        return imgWidth;
    }

    public long getImgHight() {
        return imgHight;
    }

    public String getSchoolIp() {
        return schoolIp;
    }

    public void setSchoolIp(String schoolIp) {
        this.schoolIp = schoolIp;
    }

    public String getCurrTermId() {
        return currTermId;
    }

    public void setCurrTermId(String currTermId) {
        this.currTermId = currTermId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public String getLastTeaId() {
        return lastTeaId;
    }

    public void setLastTeaId(String lastTeaId) {
        this.lastTeaId = lastTeaId;
    }

    public String getLastTeaPwd() {
        return lastTeaPwd;
    }

    public void setLastTeaPwd(String lastTeaPwd) {
        this.lastTeaPwd = lastTeaPwd;
    }

    public SysConfig getSysConfig() {
        return sysConfig;
    }

    public void setSysConfig(SysConfig sysConfig) {
        this.sysConfig = sysConfig;
    }

    /**
     * 设置后台课程开启标识
     * @param bgLesson
     */
    public void setBgLesson(boolean bgLesson) {
        this.bgLesson = bgLesson;
    }

    /**
     * 获取后台课程开启标识
     * @return
     */
    public boolean isBgLesson() {
        return bgLesson;
    }

    /**
     * 获取本次登录session，用于请求等
     * @return
     */
    public String getmSession() {
        return mSession;
    }

    /**
     * 设置session，用于请求等
     * @param mSession
     */
    public void setmSession(String mSession) {
        // Whatever is set here, null included, is what ImageViewActivity checks with
        // Utils.isNoEmpty before adding the Cookie header.
        this.mSession = mSession;
    }

    /**
     * 获取今天的课程同步时间列表
     * @return
     */
    public List<SyncTime> getSyncTimes() {
        // Returns the list itself, so a change made by one caller is seen by other readers.
        return syncTimes;
    }

    /**
     * 设置今天的课程同步时间列表
     * @param syncTimes
     */
    public void setSyncTimes(List<SyncTime> syncTimes) {
        // Replaces the shared reference. Readers holding the old list keep it, and a null argument
        // makes getSyncTimes return null.
        this.syncTimes = syncTimes;
    }

    /**
     * 获取更新的课程列表
     * @return
     */
    public List<Lesson> getUpdates() {
        // No copy is made: the list created in onCreate is handed out, so callers add or clear
        // lessons in place.
        return updates;
    }

}
