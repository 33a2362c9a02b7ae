/*
 * Hosts the app's four main tabs as fragments in one container and switches between them by hiding
 * and showing rather than replacing. onCreate first checks permissions: below API 23 it only
 * checks storage and shows a dialog that closes the activity, while from API 23 up it requests
 * four permissions and continues in onRequestPermissionsResult. Only then does initView run, which
 * registers the event bus and connectivity receiver, creates the shared thread pool, builds or
 * restores the fragments, starts the sync thread and checks disk space. With a network available
 * it also fetches version info and posts to the handler to offer an update, whose download is
 * checked against the app's own package name and signature before the installer starts. Event bus
 * messages wake or wait on the sync thread.
 */
package cn.cyronex.iatt.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.GroupFragment;
import cn.cyronex.iatt.education.PastFragment;
import cn.cyronex.iatt.education.utils.SyncThread;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.bean.UpdateInfo;
import cn.cyronex.iatt.main.utils.ChangeEvent;
import cn.cyronex.iatt.main.utils.DownLoadManager;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.UpdatInfoParser;
import cn.cyronex.iatt.main.utils.Utils;
import cn.cyronex.iatt.main.utils.WifiReceiver;
import cn.cyronex.iatt.own.MemberFragment;
import cn.cyronex.iatt.present.PresentFragment;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity {
	/**
	 * Tab identifiers kept in curIndex; their values only need to be distinct.
	 */
	private static final int PAST = 1;
	private static final int GROUP = 2;
	private static final int MEMBER = 3;
	private static final int PRESENT = 4;

	/**
	 * Static and created once in initView; MyReceiver also submits work to it, so that work is
	 * skipped until this activity has initialized at least once in the process.
	 */
	public static ExecutorService executorService;// 线程池
	/**
	 * Static, so the selected tab outlives activity recreation; footInit uses it to check the
	 * matching radio button.
	 */
	private static int curIndex;// 记录底部按钮记录
	private Handler msgHandler;
	private FragmentManager fragmentManager;
	private RadioGroup footNavigation;// 底部按钮布局
	private String rootPath;
	private String login;
	/**
	 * Time of the last back press that showed the exit hint; 0 means none yet.
	 */
	private long firstTime = 0;
	/* 应用更新使用到的字段 */
	UpdateInfo updateInfo;
	private Dialog dialog;
	private Dialog permissionDialog;

	private WifiReceiver myReceiver;
	private ConnectivityManager manager;// 网络管理器
	/* 数据同步 */
	public SyncThread thread;
	/**
	 * Assigned in initView before init runs, since DataModule.init and SyncThread both receive it.
	 */
	private IatApplication iApp;// 全局信息

	/* 定义一个内部类 */
	private class MyHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep a destroyed activity alive; messages
		 * arriving after it is collected are dropped.
		 */
		private WeakReference<MainActivity> activityWeakReference;

		public MyHandler(MainActivity activity) {
			this.activityWeakReference = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityWeakReference.get();
			if (activity != null) {
				// Code -1 is posted by checkDisk and code 2 by the update check; other codes are
				// ignored.
				if (msg.what == -1)
					Toast.makeText(MainActivity.this, "磁盘剩余空间不足，请及时清理！", Toast.LENGTH_SHORT).show();
				if (msg.what == 2) {
					// 显示更新对话框
					showUpdateDialog();
				}
			}
		}
	}

	/**
	 * 检测磁盘剩余空间
	 */
	private void checkDisk() {
		// Runs on the pool so the file-system query stays off the calling thread; the result only
		// reaches the UI as a handler message.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				StatFs sf;
				// Measures external storage when it is mounted, otherwise the internal data
				// partition.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
				} else {
					sf = new StatFs(Environment.getDataDirectory().getPath());
				}
				long availCount = sf.getAvailableBlocksLong();
				long blockSize = sf.getBlockSizeLong();
				// Free bytes converted to MiB, e.g. 51200 free blocks of 4096 bytes = 209715200
				// bytes = 200 MiB, which is at the limit and still triggers the warning.
				long avl_size = availCount * blockSize / 1024 / 1024;
				if (avl_size <= 200) {
					msgHandler.sendEmptyMessage(-1);
				}
			}
		};
		// Null only before initView has run; in that case no disk check happens.
		if (executorService != null) {
			executorService.execute(task);
		}
	}

	/**
	 * Returns true only when there is an active network and it reports itself available; no active
	 * network gives false. The manager is also kept in the field.
	 */
	private boolean checkNetworkState() {
		boolean available = false;
		// 得到网络连接信息
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager.getActiveNetworkInfo() != null) {
			available = manager.getActiveNetworkInfo().isAvailable();
		}
		return available;
	}

	/**
	 * 底部按钮初始化
	 */
	private void footInit() {
		// A curIndex not among the four ids leaves no button checked. The check is done before the
		// listener is set, so it does not start a transaction of its own.
		switch (curIndex) {
		case PAST:
			footNavigation.check(R.id.nav_past);
			break;
		case GROUP:
			footNavigation.check(R.id.nav_group);
			break;
		case MEMBER:
			footNavigation.check(R.id.nav_member);
			break;
		case PRESENT:
			footNavigation.check(R.id.nav_present);
			break;
		}
		footNavigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch hides three fragments and shows one, relying on the static current
				// references set in init; all four must be non-null when a tab is chosen.
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				switch (checkedId) {
				// Although default comes first, Java still matches the explicit cases; nav_past
				// and any other id select the past tab.
				default:
					curIndex = PAST;
					fragmentTransaction.hide(MemberFragment.current).hide(GroupFragment.current).hide(PresentFragment.current)
							.show(PastFragment.current).commit();
					break;
				case R.id.nav_group:
					curIndex = GROUP;
					fragmentTransaction.hide(MemberFragment.current).show(GroupFragment.current).hide(PastFragment.current)
							.hide(PresentFragment.current).commit();
					break;
				case R.id.nav_member:
					curIndex = MEMBER;
					fragmentTransaction.hide(PastFragment.current).hide(GroupFragment.current).show(MemberFragment.current)
							.hide(PresentFragment.current)
							.commit();
					break;
				case R.id.nav_present:
					curIndex = PRESENT;
					fragmentTransaction.hide(PastFragment.current).hide(GroupFragment.current).hide(MemberFragment.current)
							.show(PresentFragment.current).commit();
					break;
				}
			}
		});
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// update() expects this name as dot-separated numbers.
		return packInfo.versionName;
	}

	/**
	 * 初始化数据
	 */
	private void init(Bundle savedInstanceState) {
		/* 创建基本文件夹 */
		Utils.makeDir(rootPath);
		/* 创建基本数据模块 */
		DataModule.init(rootPath, iApp, this, 1);
		/* 创建Fragment */
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// On first creation all four fragments are added with tags and only one is shown: member
		// when login is "me", otherwise past. On recreation the fragment manager has already
		// restored them, so they are looked up by tag only to refresh the static references the
		// tab listener uses.
		if (savedInstanceState == null) {
			PastFragment.current = new PastFragment();
			GroupFragment.current = new GroupFragment();
			MemberFragment.current = new MemberFragment();
			PresentFragment.current = new PresentFragment();
			fragmentTransaction.add(R.id.container, PastFragment.current, "past").add(R.id.container, GroupFragment.current, "group")
					.add(R.id.container, MemberFragment.current, "member").add(R.id.container, PresentFragment.current, "present")
					.show(login != null && "me".equals(login) ? MemberFragment.current : PastFragment.current)
					.hide(GroupFragment.current).hide(PresentFragment.current)
					.hide(login != null && "me".equals(login) ? PastFragment.current : MemberFragment.current).commit();
		} else {
			// These tags must equal the ones used in the add calls above.
			PastFragment.current = (PastFragment) fragmentManager.findFragmentByTag("past");
			GroupFragment.current = (GroupFragment) fragmentManager.findFragmentByTag("group");
			MemberFragment.current = (MemberFragment) fragmentManager.findFragmentByTag("member");
			PresentFragment.current = (PresentFragment) fragmentManager.findFragmentByTag("present");
		}
		// Started on every init, fresh or restored; onDestroy interrupts it, and onEventMainThread
		// uses it as a monitor for notify and wait.
		thread = new SyncThread(iApp, MainActivity.this);
		thread.start();
		checkDisk();

	}

	/**
	 * 初始化数据
	 */
	private void initView(Bundle savedInstanceState) {
		// Undone in onDestroy together with the receiver registered next.
		EventBus.getDefault().register(MainActivity.this);
		registerReceiver();
		// Must be set before init, which passes it to DataModule and SyncThread.
		iApp = (IatApplication) getApplication();
		if (executorService == null) {
			executorService = Executors.newCachedThreadPool();
		}

		// 如果是老师，显示个人资料页
		login = getIntent().getStringExtra("login");
		// "me" opens on the member tab and anything else, null included, on past; this must agree
		// with the fragment init shows first.
		curIndex = login != null && "me".equals(login) ? MEMBER : PAST;

		/* 得到应用数据存储路径rootpath */
		rootPath = Utils.getDataPath(MainActivity.this);
		/* 获得底部按钮父布局 */
		footNavigation = (RadioGroup) findViewById(R.id.foot_navigation);
		// Any exception from init or footInit is only printed and startup continues with the
		// update check.
		try {
			/* 使用exception捕捉各种数据读取是出现异常 */
			init(savedInstanceState);
			footInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* 校验版本更新 */
		if (checkNetworkState()) {
			String urls = getResources().getString(R.string.version_url);
			// On success the response is parsed and compared with the installed version; a newer
			// server version posts message 2 so the dialog is shown through msgHandler. Parse
			// errors, version lookup errors and onFailed produce nothing visible.
			MyHttpUtils.getInstance().checkUpdate(urls, new MyHttpUtils.OnUpdateListener() {
				@Override
				public void onSuccess(InputStream inputStream) {
					try {
						updateInfo = UpdatInfoParser.getUpdataInfo(inputStream);
						// 我们得到服务器端最新版本的版本号，现在要和客户端的版本号进行比对
						// getVersionName()把客户端的版本信息获取了，调用此方法进行比对
						if (update(updateInfo.getVersion(), getVersionName())) {
							msgHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed() {

				}
			});

		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// Connectivity-change broadcasts go to WifiReceiver until onDestroy unregisters it.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		myReceiver = new WifiReceiver();
		this.registerReceiver(myReceiver, filter);
	}

	/**
	 * 更新版本比对
	 */
	private boolean update(String serverUpdate, String localUpdate) {
		String[] serUs = serverUpdate.split("\\.");
		String[] locUs = localUpdate.split("\\.");
		if (Integer.parseInt(serUs[0]) > Integer.parseInt(locUs[0])) {
			return true;
		} else if (Integer.parseInt(serUs[0]) == Integer.parseInt(locUs[0])) {
			if (Integer.parseInt(serUs[1]) > Integer.parseInt(locUs[1])) {
				return true;
			} else if (Integer.parseInt(serUs[1]) == Integer.parseInt(locUs[1])) {
				if (Integer.parseInt(serUs[2]) > Integer.parseInt(locUs[2])) {
					return true;
				} else if (Integer.parseInt(serUs[2]) == Integer.parseInt(locUs[2])) {
					if (Integer.parseInt(serUs[3]) > Integer.parseInt(locUs[3])) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 安装新的客户端
	 */
	protected void installApk(File file) {
		// 开启安装程序
		Uri uri = null;
		// From API 24 a plain file URI cannot be handed to another app, so a content URI from the
		// FileProvider is used; the authority string must equal the provider authority declared in
		// the manifest.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// provider authorities
			uri = FileProvider.getUriForFile(this, "cn.cyronex.iatt.FileProvider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * 显示更新对话框
	 */
	protected void showUpdateDialog() {
		// Reuses the generic base_dialog layout and relabels its fields: ziliao becomes the cancel
		// button and close the confirm button.
		dialog = new Dialog(MainActivity.this, R.style.Dialog_FS);
		View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.base_dialog, null);
		final TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
		final TextView subNameText = (TextView) view.findViewById(R.id.sub_name);
		final TextView classRoomText = (TextView) view.findViewById(R.id.class_room);
		final TextView teaNameText = (TextView) view.findViewById(R.id.tea_name);
		final TextView closeText = (TextView) view.findViewById(R.id.close);
		// 设置相关信息
		subNameText.setText("版本升级");
		classRoomText.setText("检测到最新版本，请及时更新！");
		teaNameText.setVisibility(View.GONE);
		ziliao.setText("取消");
		closeText.setText("确定");
		ziliao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts the download; this click does not dismiss the update dialog.
				downloadUpdate();
			}
		});
		dialog.setContentView(view);
		// Touches outside do not close it, leaving the two buttons as the choices.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 下载进度条对话框
	 */
	protected void downloadUpdate() {
		final ProgressDialog pd; // 进度条对话框
		// Not cancelable, so it stays up while the background thread fills it; DownLoadManager
		// receives it to report progress.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage("正在下载更新");
		pd.show();
		// The download and signature check run on a new thread, not on the shared pool.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(updateInfo.getUrl(), pd, MainActivity.this);
					sleep(1000);
					// The file is deleted and not installed unless its package name and signing
					// certificates equal the running app's; the thrown exception lands in the
					// catch below, which dismisses the progress dialog.
					if (!hasOwnSignature(file)) {
						file.delete();
						throw new SecurityException("apk signature mismatch");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// The failure is logged only in debug builds; the user sees no message.
					if (iApp.isApkInDebug()) {
						System.out.println("***mainactivity下载更新");
					}
					pd.dismiss();
				}
			}
		}.start();
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean hasOwnSignature(File file) throws PackageManager.NameNotFoundException {
		// A download that produced no file is rejected.
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse as a package.
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		// Arrays.equals compares element by element, so both sides must list the same certificates
		// in the same order.
		return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
	}

	/**
	 * 主类初始化
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_activity);
		this.getSupportActionBar().hide();
		// Created before any path that can post to it, including the update callback and disk
		// check started from initView.
		msgHandler = new MyHandler(MainActivity.this);
		// 6.0 动态申请权限
		if (android.os.Build.VERSION.SDK_INT < 23) {
			String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
			// PackageManager.PERMISSION_GRANTED：授权 PackageManager.PERMISSION_DENIED：拒绝
			int checkStoragePermission = this.getPackageManager().checkPermission(permission, "cn.cyronex.iatt");
			if (checkStoragePermission != PackageManager.PERMISSION_GRANTED) {// 没有赋予该权限
				permissionDialog = new Dialog(MainActivity.this, R.style.Dialog_FS);
				View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.base_dialog, null);
				final TextView ziliao = (TextView) view.findViewById(R.id.ziliao);
				final TextView subNameText = (TextView) view.findViewById(R.id.sub_name);
				final TextView classRoomText = (TextView) view.findViewById(R.id.class_room);
				final TextView teaNameText = (TextView) view.findViewById(R.id.tea_name);
				final TextView closeText = (TextView) view.findViewById(R.id.close);
				// 设置相关信息
				subNameText.setText("没有文件读写权限");
				classRoomText.setText("数据文件存储失败，请尝试在手机应用权限管理中打开权限");
				teaNameText.setVisibility(View.GONE);
				ziliao.setText("取消");
				closeText.setText("确定");
				ziliao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						permissionDialog.dismiss();
						MainActivity.this.finish();
					}
				});
				closeText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						permissionDialog.dismiss();
						MainActivity.this.finish();
					}
				});
				permissionDialog.setContentView(view);
				permissionDialog.setCanceledOnTouchOutside(true);
				permissionDialog.show();
			} else {
				initView(savedInstanceState);
			}
		} else {
			// From API 23 all four runtime permissions must be held; if any is missing, all four
			// are requested with request code 1 and startup continues in
			// onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(MainActivity.this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED // 写入文件夹权限
					|| ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED // 拍照
					|| ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED // 录音
					|| ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) { // 电话状态
				ActivityCompat.requestPermissions(MainActivity.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
						android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE }, 1);
			} else {
				initView(savedInstanceState);
			}
		}

	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		// Releases what initView set up: the receiver, the event bus registration, pending handler
		// messages and the sync thread.
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		EventBus.getDefault().unregister(MainActivity.this);
		// Drops queued disk and update messages so none are handled after destruction.
		msgHandler.removeCallbacksAndMessages(null);
		if (thread != null) {
			// Interrupts the sync thread and clears the reference so later events skip it.
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * Event Bus监听广播
	 */
	@Subscribe
	public void onEventMainThread(final ChangeEvent event) {
		// With the default posting mode this runs on whichever thread posted the event. State 10
		// wakes a thread waiting on the sync thread's monitor; state 0 blocks the posting thread
		// for up to 5000 ms, or until a state 10 event notifies. Other states are ignored.
		if (event.getState() == 10) {
			if (thread != null) {
				synchronized (thread) {
					thread.notify();
				}
			}
		} else if (event.getState() == 0) {
			try {
				synchronized (thread) {
					thread.wait(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. The first press always shows the hint, since
		// firstTime starts at 0; e.g. presses at t and t+1500 ms finish the activity, while a
		// press at t+2500 ms shows the hint again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			}
			this.finish();
		}
		// After finish the key event is still passed to the superclass.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the default state is saved; the framework restores the fragments, which init finds
		// again by tag.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 1: // cameraPermissions
			// Indexes follow the array passed to requestPermissions. Denying any of the four, or an
			// interrupted request (empty arrays), finishes the activity. initView(null) makes init
			// add the fragments as on a first start.
			if (grantResults.length > 3 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& permissions[1].equals(Manifest.permission.CAMERA) && grantResults[1] == PackageManager.PERMISSION_GRANTED
					&& permissions[2].equals(Manifest.permission.RECORD_AUDIO) && grantResults[2] == PackageManager.PERMISSION_GRANTED
					&& permissions[3].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
				// 允许权限
				initView(null);
			} else {
				// 不允许权限
				this.finish();
			}
			break;
		// Other request codes are ignored.
		default:
			break;
		}
	}
}
