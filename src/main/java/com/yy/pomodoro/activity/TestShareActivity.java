/*
 * Test screen that wires four views to share one fixed title, text and image URL through ShareSdk.
 * Each click builds a new ShareInfo with a different platform id and passes it, with this activity
 * as context, to the single shared listener. The listener reports the outcome as a toast, and
 * cancelling shows nothing. The title bar's left button closes the screen.
 */
package com.yy.pomodoro.activity;

import android.os.Bundle;
import android.view.View;

import com.yy.android.sharesdk.ShareSdk;
import com.yy.android.sharesdk.c.AuthListener;
import com.yy.android.sharesdk.c.TokenInfo;
import com.yy.android.sharesdk.c.UserInfo;
import com.yy.android.sharesdk.a.ShareInfo;
import com.yy.pomodoro.R;
import com.yy.pomodoro.util.ToastUtils;
import com.yy.pomodoro.widget.TitleBar;

public class TestShareActivity extends BaseFragmentActivity {
	
	/**
	 * Assigned in onCreate only after setContentView, because findViewById returns null before a
	 * layout is set and the setOnClickListener calls would then throw.
	 */
	private View sinaWeiboButton;
	private View qqZoneButton;
	private View qqWeiboButton;
	private View weixinButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_share);
        
        sinaWeiboButton = findViewById(R.id.rl_sina_weibo);
        qqZoneButton = findViewById(R.id.rl_qq_zone);
        qqWeiboButton = findViewById(R.id.rl_qq_weibo);
        weixinButton = findViewById(R.id.rl_weixin);
        
        // The first argument of ShareInfo is the target platform id
        sinaWeiboButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses platform id 2; the other three handlers differ only in the id (6, 3 and 5)
				// and send identical content.
				ShareInfo shareItem = new ShareInfo(2, "番茄App分享-title", "番茄App分享-content test", "http://www.2qqtouxiang.cn/uploads/qqtouxiang/2012-06/01-163229_708.jpg");
				ShareSdk.INSTANCE.share(TestShareActivity.this, shareItem, shareListener);
			}
		});
        
        qqZoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareInfo shareItem = new ShareInfo(6, "番茄App分享-title", "番茄App分享-content test", "http://www.2qqtouxiang.cn/uploads/qqtouxiang/2012-06/01-163229_708.jpg");
				ShareSdk.INSTANCE.share(TestShareActivity.this, shareItem, shareListener);
			}
		});
        
        qqWeiboButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareInfo shareItem = new ShareInfo(3, "番茄App分享-title", "番茄App分享-content test", "http://www.2qqtouxiang.cn/uploads/qqtouxiang/2012-06/01-163229_708.jpg");
				ShareSdk.INSTANCE.share(TestShareActivity.this, shareItem, shareListener);
			}
		});
        
        weixinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareInfo shareItem = new ShareInfo(5, "番茄App分享-title", "番茄App分享-content test", "http://www.2qqtouxiang.cn/uploads/qqtouxiang/2012-06/01-163229_708.jpg");
				ShareSdk.INSTANCE.share(TestShareActivity.this, shareItem, shareListener);
			}
		});
        
        // The cast requires tb_title in this layout to be a TitleBar; otherwise onCreate fails
        // with a ClassCastException.
        TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
        tb.setLeftButton(0, R.drawable.ic_left_arrow, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * The field initializer runs at construction, before onCreate, so the listener already exists
     * when any click handler reads it.
     */
    private AuthListener shareListener = new AuthListener() {
		
		@Override
		public void onFail(int error) {
			// The error code is ignored, so every failure shows the same message.
			ToastUtils.showToast(getApplicationContext(), getString(R.string.share_fail));
		}
		
		@Override
		public void onCompleteSuc(TokenInfo token, UserInfo userInfo, String text) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.share_success));
		}
		
		@Override
		public void onCancel() {
			
		}

		@Override
		public boolean isGetCode() {
			return false;
		}
	};
}
