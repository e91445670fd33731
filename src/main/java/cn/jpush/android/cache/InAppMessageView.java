/*
 * Builds, entirely in code, a vertical popup view for an in-app message. It has a grey-bordered
 * frame with a coloured header (icon and title), a weighted scroll area (label, three text lines
 * beside a dot rating, a second label, body text and a large image) and a bottom bar with two
 * half-screen-wide buttons. Images come from app assets named in the decoded string table; any
 * failure to open them is ignored and leaves the view empty. The rating row is randomized at
 * construction, using one of three dot patterns and a count between 200 and 2199. loadPage later
 * replaces the scroll content with a JavaScript-enabled WebView wired to the resource downloader
 * and leaves only the second button, and destroy releases that WebView.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.ui.MessageWebViewClient;
import cn.jpush.android.ui.WebViewCallback;
import cn.jpush.android.util.Logger;

import java.io.IOException;
import java.util.Random;

public final class InAppMessageView extends LinearLayout {
	
	/**
	 * Twelve strings filled once by the static decoder; the constructor and loadPage read asset
	 * names, labels, button captions and WebView settings from it by index.
	 */
	private static final String[] strings;
	
	// Decodes the obfuscated string table.
	static {
        String[] decoded = new String[12];
        String encoded = "";
        int state = -1;
        int index = 0;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    // Each character is XORed with a key picked by position modulo 5: position 3
                    // uses 16, and position 8 (8 % 5 = 3) uses 16 again.
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 54;
                                break;
                            case 1:
                                key = 15;
                                break;
                            case 2:
                                key = 82;
                                break;
                            case 3:
                                key = 16;
                                break;
                            default:
                                key = 106;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Writes slots 0 to 11 in order, one per decoded text, and assigns the shared
                    // table only after slot 11.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            index = 3;
                            state = 2;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            index = 6;
                            state = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = value;
                            index = 11;
                            encoded = "";
                            state = 10;
                            break;
                        case 10:
                            decoded[index] = value;
                            strings = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            break;
                    }
                    break;
                }
                pending = 1;
            }
        }
    }
	
	/**
	 * Created only by loadPage and null until then, which is why destroy checks it.
	 */
	private WebView webView;
	
	private Context context;
	
	private LinearLayout outerLayout;
	
	private LinearLayout headerLayout;
	
	/**
	 * Package-private, like bodyImage and the two bitmaps below, so other classes in this package
	 * can reach them without accessors.
	 */
	ImageView iconView;
	private TextView titleView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private TextView labelView;
	private TextView firstLineView;
	private TextView secondLineView;
	private TextView thirdLineView;
	private LinearLayout ratingContainer;
	private TextView secondLabelView;
	private TextView bodyTextView;
	private LinearLayout imageLayout;
	ImageView bodyImage;
	private LinearLayout buttonLayout;
	private ResourceDownloader downloader;
	/**
	 * Raw pixel width, read once in the constructor; each button gets half of it.
	 */
	private int screenWidth;
	private Button firstButton;
    private Button secondButton;
    /**
     * Display density, used only to scale the body image; the other sizes in the constructor are
     * raw pixels.
     */
    private float density;
    /**
     * These stay null when their asset cannot be opened; addDots then skips the three leading
     * dots, and the pattern dots show no image.
     */
    private Bitmap dotOn = null;
    private Bitmap dotOff = null;
    /**
     * Random index into dotPatterns, chosen in the constructor, from 0 to 2.
     */
    private int dotPattern = 0;
    /**
     * Each pair decides the last two of the five dots (0 shows dotOn, 1 shows dotOff), so with
     * dotOn loaded the patterns show five, three or four filled dots.
     */
    int[][] dotPatterns = {
            { 0,0 }, { 1,1 }, { 0,1 }
    };
    Bitmap iconBitmap;
    Bitmap imageBitmap;
    
    /**
     * Built during field initialization with a reference to this view, so it exists before the
     * constructor body runs.
     */
    Handler handler = new MessageViewHandler(this);

	
	/**
	 * Screen metrics are read first because the button widths and the body image size depend on
	 * them.
	 */
	public InAppMessageView(Context context, ResourceDownloader downloader) {
        super(context, null);
        Logger.debug();
        this.context = context;
        this.downloader = downloader;
        this.screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.density = this.context.getResources().getDisplayMetrics().density;
        AssetManager assets = this.context.getAssets();
        // Both dot bitmaps share one try block, so if the first asset fails the second is not
        // attempted and both stay null.
        try {
            this.dotOn = BitmapFactory.decodeStream(assets.open(strings[5]));
            this.dotOff = BitmapFactory.decodeStream(assets.open(strings[4]));
        } catch (IOException e) {}
        // Chosen before the layout is built, because addDots reads it while the rating block is
        // created.
        this.dotPattern = new Random().nextInt(this.dotPatterns.length);
        
        // The same params object sizes this view and the outer frame, and both fill their parent.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        this.setLayoutParams(lp);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setPadding(5, 5, 5, 5);
        
        outerLayout = new LinearLayout(context);
    	outerLayout.setOrientation(LinearLayout.VERTICAL);
    	outerLayout.setGravity(Gravity.CENTER);
    	outerLayout.setPadding(1, 1, 1, 1);
    	// The one-pixel padding over a grey background draws a thin border around the coloured
    	// children.
    	outerLayout.setBackgroundColor(Color.rgb(117, 117, 117));
    	this.addView(outerLayout, lp);
    	
    	
    	//Build the header of the message view.
    	LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,75);
    	
    	// The header is 75 raw pixels tall and holds a 72x72-pixel icon, neither scaled by
    	// density.
    	headerLayout = new LinearLayout(context);
    	headerLayout.setBackgroundColor(Color.rgb(0, 160, 200));
    	headerLayout.setPadding(5, 5, 5, 5);
    	headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    	headerLayout.setGravity(Gravity.CENTER);
    	outerLayout.addView(headerLayout, lp1);
    	
    	LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(72,72);
    	
    	iconView = new ImageView(context);
    	iconView.setScaleType(ScaleType.FIT_XY);
    	// A missing asset or a null result from decodeStream leaves the icon view empty instead of
    	// failing construction.
    	try {
    		Bitmap mBitmap = BitmapFactory.decodeStream(assets.open(strings[8]));
    		if (mBitmap !=null) {
    			iconView.setImageBitmap(mBitmap);
    		}
    	} catch (IOException e) {
    	}
    	headerLayout.addView(iconView, lp2);
    	
    	LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	
    	// A single line limited to 10 ems, so a long title cannot grow the fixed-height header.
    	titleView = new TextView(context);
    	titleView.setMaxEms(10);
    	titleView.setMaxLines(1);
    	titleView.setSingleLine(true);
    	titleView.setTextColor(Color.BLACK);
    	titleView.setPadding(15, 0, 0, 0);
    	titleView.setTextSize(20.0f);
    	headerLayout.addView(titleView, lp3);
    	
    	LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	// Weight 1 makes the scroll area take all the height left between the header and the
    	// button bar.
    	scrollView = new ScrollView(context);
    	lp4.weight = 1.0f;
    	outerLayout.addView(scrollView, lp4);
    	
    	//Create the content view inside the scroll view.
    	LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, lp5);
        
        // Shared by both section labels; the one-pixel top margin lets the grey frame show through
        // as a divider line.
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        lp6.setMargins(0, 1, 0, 0);
        labelView = new TextView(context);
        labelView.setPadding(20, 5, 0, 5);
        labelView.setBackgroundColor(Color.rgb(229, 229, 229));
        labelView.setText(strings[7]);
        labelView.setTextColor(Color.BLACK);
        labelView.setTextSize(15.0f);
        contentLayout.addView(labelView, lp6);
        
        LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        lp7.setMargins(0, 1, 0, 0);
        // Rating row: a weighted column of three text lines on the left, with the dot rating on
        // the right.
        LinearLayout ratingBlock = new LinearLayout(context);
        ratingBlock.setBackgroundColor(Color.rgb(247, 248, 249));
        ratingBlock.setGravity(Gravity.CENTER);
        contentLayout.addView(ratingBlock, lp7);
        
        LinearLayout.LayoutParams lp8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp9.weight = 1.0f;
        LinearLayout ratingColOne = new LinearLayout(context);
        ratingColOne.setOrientation(LinearLayout.VERTICAL);
        ratingBlock.addView(ratingColOne, lp9);
        firstLineView = new TextView(context);
        firstLineView.setPadding(20, 10, 5, 5);
        firstLineView.setTextColor(Color.BLACK);
        firstLineView.setTextSize(12.0f);
        ratingColOne.addView(firstLineView, lp8);
        secondLineView = new TextView(context);
        secondLineView.setPadding(20, 5, 5, 5);
        secondLineView.setTextColor(Color.BLACK);
        secondLineView.setTextSize(12.0f);
        ratingColOne.addView(secondLineView, lp8);
        thirdLineView = new TextView(context);
        thirdLineView.setPadding(20, 5, 5, 10);
        thirdLineView.setTextColor(Color.BLACK);
        thirdLineView.setTextSize(12.0f);
        ratingColOne.addView(thirdLineView, lp8);
        
        LinearLayout.LayoutParams lp10 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp9.weight = 1.0f;
        ratingContainer = new LinearLayout(context);
        ratingContainer.setOrientation(LinearLayout.VERTICAL);
        ratingContainer.setGravity(Gravity.CENTER);
        // A right padding of 100 raw pixels keeps the dots away from the edge.
        ratingContainer.setPadding(0, 0, 100, 0);
        ratingBlock.addView(ratingContainer, lp10);
        // Must run after dotOn, dotOff and dotPattern are set, because addDots reads all three.
        addDots(ratingContainer);
        
        secondLabelView = new TextView(context);
        secondLabelView.setBackgroundColor(Color.rgb(229, 229, 229));
        labelView.setTextSize(15.0f);
        secondLabelView.setPadding(20, 5, 5, 5);
        secondLabelView.setTextColor(Color.BLACK);
        secondLabelView.setText(strings[6]);
        contentLayout.addView(secondLabelView, lp6);
        
        LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        lp11.setMargins(0, 1, 0, 0);
        bodyTextView = new TextView(context);
        bodyTextView.setBackgroundColor(Color.rgb(247, 248, 249));
        bodyTextView.setTextSize(12.0f);
        bodyTextView.setPadding(20, 20, 20, 20);
        bodyTextView.setTextColor(Color.BLACK);
        contentLayout.addView(bodyTextView, lp11);
        
        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setPadding(0, 20, 0, 0);
        contentLayout.addView(imageLayout, lp12);
        
        // The body image size scales with density: at 2.0 it is 440 by 600 pixels, at 1.5 it is
        // 330 by 450.
        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams((int)(220 * density),(int)(300 * density));
        bodyImage = new ImageView(context);
    	bodyImage.setScaleType(ScaleType.FIT_XY);
    	try {
    		Bitmap mBitmap = BitmapFactory.decodeStream(assets.open(strings[10]));
    		if (mBitmap !=null) {
    			bodyImage.setImageBitmap(mBitmap);
    		}
    	} catch (IOException e) {
    	}
    	imageLayout.addView(bodyImage, lp13);
        
    	//Finally add the button(s)
    	LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	
    	buttonLayout = new LinearLayout(context);
    	buttonLayout.setBackgroundColor(Color.rgb(0, 160, 200));
    	buttonLayout.setPadding(5, 5, 5, 5);
    	buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
    	buttonLayout.setGravity(Gravity.CENTER);
        outerLayout.addView(buttonLayout, lp14);
        
    	// Each button is half the screen width; for example, 1080 pixels gives two 540-pixel
    	// buttons.
    	int buttonWidth = (int)screenWidth/2;
    	LinearLayout.LayoutParams lp15 = new LinearLayout.LayoutParams(buttonWidth,LayoutParams.WRAP_CONTENT);
        // loadPage hides the first button; the second stays visible and is the only one with a
        // listener setter.
        firstButton = new Button(context);
        firstButton.setText(strings[9]);
        buttonLayout.addView(firstButton, lp15);
        secondButton = new Button(context);
        secondButton.setText(strings[3]);
        buttonLayout.addView(secondButton, lp15);
    }
	
	/**
	 * Both overrides only delegate to LinearLayout and add no sizing rules of their own.
	 */
	@Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
	    super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Adds a horizontal row of dots and then a count text to the container. When dotOn loaded,
	 * three dotOn images come first, followed by the two images picked by the chosen pattern; for
	 * the pattern {1,1} the row shows three on and two off.
	 */
	private void addDots(LinearLayout container) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        LinearLayout dots_1_2 = new LinearLayout(context);
        dots_1_2.setOrientation(LinearLayout.HORIZONTAL);
        dots_1_2.setGravity(Gravity.CENTER);
        container.addView(dots_1_2, lp);
        if (this.dotOn != null) {
            for (int i = 0; i < 3; i++) {
                ImageView star = new ImageView(this.context);
                star.setImageBitmap(dotOn);
                dots_1_2.addView(star, lp);
            }
        }
        int[] widths = this.dotPatterns[this.dotPattern];
        if (widths.length == 2) {
            ImageView imageView = new ImageView(this.context);
            // 0 selects dotOn and any other value selects dotOff.
            imageView.setImageBitmap(widths[0] == 0 ? this.dotOn : this.dotOff);
            dots_1_2.addView(imageView, lp);
            ImageView imageView2 = new ImageView(this.context);
            imageView2.setImageBitmap(widths[1] == 0 ? this.dotOn : this.dotOff);
            dots_1_2.addView(imageView2, lp);
        } else {
            for (int i = 0; i < 2; i++) {
                ImageView imageView = new ImageView(this.context);
                imageView.setImageBitmap(dotOff);
                dots_1_2.addView(imageView, lp);
            }
        }
        // nextInt(2000) yields 0 to 1999, so the shown count runs from 200 to 2199, followed by
        // the suffix in slot 11; a draw of 850 shows 1050.
        Random rand = new Random();
        TextView text = new TextView(this.context);
        text.setPadding(10, 5, 5, 5);
        text.setTextSize(15.0f);

        text.setText(String.valueOf(rand.nextInt(2000) + 200) + strings[11]);
        container.addView(text, lp);
    }
	
	/**
	 * Releases the WebView created by loadPage; before loadPage has run it does nothing.
	 */
	public final void destroy() {
        if (webView != null) {
        	webView.destroy();
        }
    }
	
	/**
	 * Only the second button can receive a listener from outside this class.
	 */
	public final void setSecondButtonListener(OnClickListener listener) {
        if (secondButton != null) {
        	secondButton.setOnClickListener(listener);
        }
    }
	
	/**
	 * Replaces the native content with a WebView that loads url directly. It hides the header,
	 * removes every view inside the scroll content and leaves only the second button in the bar.
	 * The contentLayout check guards the whole swap, so nothing changes when it is null.
	 */
	public final void loadPage(String url, boolean isProxy, boolean ishtml) {
	      String str = strings[2] + url;
	      Logger.debug();
	      if (contentLayout != null)
	        {
	            // 8 is View.GONE, so the header takes no space once the page is shown.
	            headerLayout.setVisibility(8);
	            contentLayout.removeAllViews();
	            
	            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	            lp.weight = 1.0f;
	            
	            webView = new WebView(context);
	            // Clearing the cache and using cache mode 2 (WebSettings.LOAD_NO_CACHE) makes the
	            // page load from the network each time rather than from stored copies.
	            webView.clearCache(true);
	            webView.getSettings().setJavaScriptEnabled(true);
	            webView.getSettings().setDefaultTextEncodingName(strings[1]);
	            webView.getSettings().setSupportZoom(true);
	            webView.getSettings().setCacheMode(2);
	            // Exposes a WebViewCallback, sharing this view's downloader, to page JavaScript
	            // under the name in slot 0; it is reachable only because JavaScript was enabled
	            // above.
	            webView.addJavascriptInterface(new WebViewCallback(context, downloader), strings[0]);
	            // Navigation events go to a client that shares the same downloader.
	            webView.setWebViewClient(new MessageWebViewClient(downloader));
	            webView.loadUrl(url);
	            webView.requestFocus();
	            contentLayout.addView(webView, lp);
	            
	            //change the button view
	            firstButton.setVisibility(8);
	            // 0 is View.VISIBLE and 8 is View.GONE, so only the second button remains, and its
	            // listener comes from setSecondButtonListener.
	            secondButton.setVisibility(0);
	        }
	}

}
