/*
 * Shows details of a book passed in as a serialized extra. Name, author and brief are written only
 * when non-empty, while subject and term are written only for known codes. BookType 1 shows
 * publisher, publish time, and cover and back images loaded through Universal Image Loader. Any
 * other type relabels the publisher row as a total score and hides the time and image rows. A menu
 * item asks the service, using the cached token, to download the electronic answer card and
 * reports the parent directory of the returned path.
 */
package com.fensanix;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.fensanix.entity.OfficialPractiseBook;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

import java.io.File;

public class OfficialPractiseBookInfoActivity extends HyActivityBase {

    /**
     * Extra key callers must set to an OfficialPractiseBook. Without it OPBook is null, and the
     * first field read in onCreate throws.
     */
    public final static String OFFICIAL_BOOK = "COM.OFFICIAL.BOOK";

    private OfficialPractiseBook OPBook;

    private TextView bookNameView;

    private TextView SubjectName;

    private TextView AuthorNameView;
    private TextView PublisherNameView;

    private TextView PublisherNameOrScore;
    private TextView PublishTimeView;

    private TextView BriefView;
    private TextView bookNoView;

    private TextView TermName;

    private ImageView CoverPicView;
    private ImageView BackPicView;

    private View CoverPicDivider;
    private View BackPicDivider;
    private View PublishTimeDivider;

    private LinearLayout CoverPicLinearLay;
    private LinearLayout BackPicLinearLay;
    private LinearLayout PublishTimeLinearLay;

    /**
     * Shared singleton. It must be initialised and have options built before displayImage runs in
     * the BookType 1 branch, which is why both calls come first in onCreate.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_practise_book);

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        initOptions();

        token = getToken();

        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);

        OPBook = (OfficialPractiseBook) getIntent().getSerializableExtra(OFFICIAL_BOOK);

        bookNameView = (TextView) findViewById(R.id.bookNameView);
        bookNoView = (TextView) findViewById(R.id.bookNoView);

        AuthorNameView = (TextView) findViewById(R.id.AuthorNameView);
        SubjectName = (TextView) findViewById(R.id.SubjectName);

        PublisherNameOrScore = (TextView) findViewById(R.id.PublisherNameOrScore);
        PublisherNameView = (TextView) findViewById(R.id.PublisherNameView);
        PublishTimeView = (TextView) findViewById(R.id.PublishTimeView);

        // 分割线以及可隐藏的容器
        PublishTimeDivider = findViewById(R.id.PublishTimeDivider);
        PublishTimeLinearLay = (LinearLayout) findViewById(R.id.PublishTimeLinearLay);

        BriefView = (TextView) findViewById(R.id.BriefView);

        CoverPicView = (ImageView) findViewById(R.id.CoverPicView);
        CoverPicDivider = findViewById(R.id.CoverPicDivider);
        CoverPicLinearLay = (LinearLayout) findViewById(R.id.CoverPicLinearLay);

        BackPicView = (ImageView) findViewById(R.id.BackPicView);
        BackPicDivider = findViewById(R.id.BackPicDivider);
        BackPicLinearLay = (LinearLayout) findViewById(R.id.BackPicLinearLay);

        TermName = (TextView) findViewById(R.id.TermName);

        // Null or empty values leave whatever text the layout defines.
        if (!CommonUtil.isNullOrEmpty(OPBook.BookName)) {
            bookNameView.setText(OPBook.BookName);
        }

        if (!CommonUtil.isNullOrEmpty(OPBook.AuthorName)) {
            AuthorNameView.setText(OPBook.AuthorName);
        }

        // The code indexes CommonUtil.Subject directly, so the guard keeps it within 1..16. Code 0
        // or 17 leaves the view unchanged.
        if (OPBook.SubjectType >= 1 && OPBook.SubjectType <= 16) {
            SubjectName.setText(CommonUtil.Subject[OPBook.SubjectType]);
        }

        // Maps 0 to "无", 1 and 2 to the two semesters, and 3 to the whole year. Other values leave
        // the view as laid out.
        if (OPBook.Semester >= 0 && OPBook.Semester <= 3) {
            if (OPBook.Semester == 0)
                TermName.setText("无");
            if (OPBook.Semester == 1)
                TermName.setText("第一学期");
            if (OPBook.Semester == 2)
                TermName.setText("第二学期");
            if (OPBook.Semester == 3)
                TermName.setText("全年级");
        }

        // Only type 1 has publisher, time and picture data. Every other type is shown as a paper
        // with a score.
        if (OPBook.BookType == 1) {
            if (!CommonUtil.isNullOrEmpty(OPBook.PublisherName)) {
                PublisherNameView.setText(OPBook.PublisherName);
            }

            if (!CommonUtil.isNullOrEmpty(OPBook.PublishTimeString)) {
                PublishTimeView.setText(OPBook.PublishTimeString);
            }

            // 显示习题册封面和封底
            ServiceApi sApi = new ServiceApi();
            // Builds an image URL from the picture id. The cover and the back picture use the same
            // call with different ids.
            String url = sApi.RetrievePublisherCoverOrBackPic(
                OPBook.CoverPicId);
            showPublisherCoverOrBackPic(url, CoverPicView);

            url = sApi.RetrievePublisherCoverOrBackPic(OPBook.BackPicId);
            showPublisherCoverOrBackPic(url, BackPicView);

        } else {
            // Reuses the publisher row. For a PaperSumScore of 150 the row reads "总分" and "150".
            PublisherNameOrScore.setText("总分");
            PublisherNameView.setText(String.valueOf(OPBook.PaperSumScore));

            // Both the divider and the container are hidden, so no empty row or stray line
            // remains.
            PublishTimeDivider.setVisibility(View.GONE);
            PublishTimeLinearLay.setVisibility(View.GONE);

            CoverPicDivider.setVisibility(View.GONE);
            CoverPicLinearLay.setVisibility(View.GONE);

            BackPicDivider.setVisibility(View.GONE);
            BackPicLinearLay.setVisibility(View.GONE);
        }

        if (!CommonUtil.isNullOrEmpty(OPBook.Brief)) {
            BriefView.setText(OPBook.Brief);
        }
        // Always set, so a BookNo of 0 displays as "0".
        bookNoView.setText(String.valueOf(OPBook.BookNo));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_info_menu, menu);
        // Returning true makes the inflated menu, including the download item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.downloadCardPic:
                RetrieveQuesCardPic();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 下载电子答题卡
     */
    private void RetrieveQuesCardPic() {
        ServiceApi sApi = new ServiceApi();
        // On success result.Message is taken as a saved file path. A path such as
        // "dir/sub/card.jpg" is reported as saved under "dir/sub". On a non-zero code the same
        // field is shown as an error text.
        sApi.RetrieveQuesCardPic(token, OPBook.bookId, OPBook.BookName,
            new IServiceCompletedListener() {

                @Override
                public void OnServiceSuccessCompleted(Result result) {
                    if (result.ResultCode == 0) {
                        File f = new File(result.Message);
                        showToastMessage(
                            "下载成功,已保存至" + f.getParent() + "目录下",
                            Toast.LENGTH_LONG);
                    } else {
                        showToastMessage(result.Message);
                    }
                }

                @Override
                public void OnServiceFailed(int statusCode) {
                    showToastMessage("服务异常" + statusCode);
                }
            });

    }

    private void showPublisherCoverOrBackPic(final String url,
                                             final ImageView img) {
        // All listener callbacks are empty, so loading and failure feedback come only from the
        // options: the ic_nopic drawable for an empty URL or a failed load.
        imageLoader.displayImage(url, img, options,
            new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {

                }
            }, new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View view,
                                             int current, int total) {

                }
            });
    }

    /**
     * No placeholder while loading, and ic_nopic for an empty URI or a failed load. Images are
     * cached in memory and on disk, rotated per EXIF data, and decoded as RGB_565, at 2 bytes per
     * pixel instead of 4.
     */
    private void initOptions() {
        // 显示图片的配置
        options = new DisplayImageOptions.Builder()
            .showImageOnLoading(null)
            .showImageForEmptyUri(
                R.drawable.ic_nopic)
            .showImageOnFail(R.drawable.ic_nopic)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
