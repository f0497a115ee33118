package cn.talritix.farm.DHgDss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.business.entity.ChannelInfo;
import com.sollenia.helper.MRHelper;

/**
 * Live view of one channel (extra "channelInfo"): its name above its stream. A play error or a
 * missing channel closes it with result MRHelper.START_PLAYONLINE_result_Error and the reason as
 * extra "data".
 */
public class PlayOnlineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelInfo channel = (ChannelInfo) getIntent().getSerializableExtra("channelInfo");
        if (channel == null) {
            fail("通道不存在");
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        name.setText(channel.name);
        layout.addView(name);
        VideoView video = new VideoView(this);
        video.setOnErrorListener((player, what, extra) -> {
            fail("播放失败 (" + what + ", " + extra + ")");
            return true;
        });
        layout.addView(video);
        setContentView(layout);
        video.setVideoURI(Uri.parse(channel.url));
        video.start();
    }

    private void fail(String reason) {
        setResult(MRHelper.START_PLAYONLINE_result_Error, new Intent().putExtra("data", reason));
        finish();
    }
}
