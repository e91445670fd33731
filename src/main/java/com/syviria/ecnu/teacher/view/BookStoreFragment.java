/*
 * Hosts three tabbed child lists, one each for the small, middle and large class tabs, inside the
 * R.id.bookstore_content container. A single popup of category buttons filters whichever tab is
 * current by a theme ID. onCreateView binds the header views, may schedule a one-time highlight
 * guide, selects the small tab with the ALL theme, and then builds the popup. Tab and category
 * clicks funnel through onClick, which updates mFragmentType or the per-tab selection fields and
 * then calls setTabSelection to hide the other children and add or refresh the current one. Each
 * tab keeps its own selected button and theme, so switching tabs restores that tab's own filter.
 */
package com.syviria.ecnu.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syviria.ecnu.teacher.R;
import com.syviria.ecnu.teacher.activity.MainManageActivity;
import com.syviria.ecnu.teacher.activity.SearchActivity;
import com.syviria.ecnu.teacher.constant.MXRConstant;
import com.syviria.ecnu.teacher.util.HighLight;

import java.util.List;

/**
 * 书城
 * 
 */
public class BookStoreFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener {
    /**
     * Set in onAttach by casting the host activity, so the host must be a MainManageActivity or
     * attaching throws ClassCastException; it serves as the Context for preferences, inflation,
     * the guide and the search Intent.
     */
    private MainManageActivity mContext = null;
    private PopupWindow mPopupWindow = null;
    public List<String> mUrls = null;
    /**
     * Time in milliseconds of the last click onClick accepted; starting at 0 lets the first click
     * through.
     */
    private long mCurrentTime = 0;

    private Button mSmallClassButton = null;
    private Button mMiddleClassButton = null;
    private Button mLargeClassButton = null;
    /**
     * Exactly one of these three category buttons is visible at a time, matching the current tab;
     * showPopupWindow anchors the popup to whichever one is visible.
     */
    private Button mBtnSmallClsCategory = null;
    private Button mBtnMiddleClsCategory = null;
    private Button mBtnLargeClsCategory = null;
    /**
     * Arrow icons beside the category buttons, switched to the up drawable while the popup is open
     * and back to down in onDismiss.
     */
    private ImageView mImgSmallClsIcon = null;
    private ImageView mImgMiddleClsIcon = null;
    private ImageView mImgLargeClsIcon = null;

    /**
     * These ten buttons live in the popup view built by initCategoryContentPopView, not in the
     * fragment's root layout, so they are null until that method runs.
     */
    private Button mBtnCategoryAll = null;
    private Button mBtnCategoryFoodZoo = null;
    private Button mBtnCategoryModernLife = null;
    private Button mBtnCategoryLifeGrowth = null;
    private Button mBtnCategoryChinaCulture = null;
    private Button mBtnCategoryNaturalEnv = null;
    private Button mBtnCategoryTrafficKingdom = null;
    private Button mBtnCategorySocialSpace = null;
    private Button mBtnCategoryAnimalWorld = null;
    private Button mBtnCategoryOther;
    /**
     * Three pointer images inside the popup; showPopupWindow makes only the one matching the
     * current tab visible, so the popup points left, centre or right.
     */
    private ImageView mImgCategoryLeftSideArrow = null;
    private ImageView mImgCategoryMiddleSideArrow = null;
    private ImageView mImgCategoryRightSideArrow = null;

    /**
     * Popup button ID last chosen on each tab, replayed by showPopupWindow to recolour the shared
     * buttons; each defaults to the "all" button.
     */
    private int mCategorySamllBtnID = R.id.btn_category_all;
    private int mCategoryMiddleBtnID = R.id.btn_category_all;
    private int mCategoryLargeBtnID = R.id.btn_category_all;

    /**
     * Theme ID per tab, passed to the tab's child fragment on creation or refresh;
     * setClickedCategoryBtn writes only the one for the current tab.
     */
    private String mCurrentSmallClsThemeID = MXRConstant.ClassTheme.ALL;
    private String mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.ALL;
    private String mCurrentLargeClsThemeID = MXRConstant.ClassTheme.ALL;
    private final String DEFAULT_TYPE = "0";

    /**
     * Root of the popup content, inflated without a parent because it is handed to the PopupWindow
     * rather than added to this fragment's layout.
     */
    private View mCategoryContentView = null;

    /**
     * Child fragments created lazily the first time their tab is selected, then kept and only
     * hidden or shown afterwards.
     */
    private SmallClassFragment mSmallClassFragment = null;
    private MiddleClassFragment mMiddleClassFragment = null;
    private LargeClassFragment mLargeClassFragment = null;

    /**
     * The child fragment manager, assigned in onCreateView before refreshUserInfo because
     * setTabSelection begins its transaction on it.
     */
    private FragmentManager mFragmentManager = null;

    /**
     * Current tab; stays UN_KNOW until refreshUserInfo sets SMALL_CLASS, and while UN_KNOW the
     * per-tab switches in this class take their default branches and change no per-tab state.
     */
    private MXRConstant.BOOKSTORE_FRAGMENT_TYPE mFragmentType = MXRConstant.BOOKSTORE_FRAGMENT_TYPE.UN_KNOW;
    private View searchBtn = null;

    @Override
    public void onAttach(Activity activity) {
        // The cast comes before super.onAttach, so mContext is already set by the time the base
        // class finishes attaching.
        mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has nowhere to show a view, so it returns null and skips
        // all setup, leaving every view field null.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_bookstore, container, false);

        // Order matters here: initView must run before showFunctionGuide and refreshUserInfo,
        // which use the header buttons, and the manager must be set before refreshUserInfo reaches
        // setTabSelection.
        mFragmentManager = getChildFragmentManager();
        initView(rootView);

        showFunctionGuide();

        // Resets every tab to the ALL theme and selects the small tab, which adds the small-class
        // child fragment.
        refreshUserInfo();
        // Built after the first tab selection; setTabSelection does not touch the popup buttons,
        // so they are not needed yet.
        initCategoryContentPopView();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the popup when the views are destroyed, so the window is not left on screen after
        // the fragment's views are torn down.
        dismissPopupWindow();
    }

    private void showPopupWindow() {
        // Does nothing if the popup was never built or is already open, so a repeated tap does not
        // reopen it or repaint its state.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            // 显示弹出菜单
            if (mBtnSmallClsCategory.getVisibility() == View.VISIBLE) {
                // The visible button is checked in small, middle, large order; setTabSelection
                // keeps only one visible, so this picks the current tab's button. If none is
                // visible the popup is not shown, but the icon and colour updates below still run.
                mPopupWindow.showAsDropDown(mBtnSmallClsCategory);
            } else if (mBtnMiddleClsCategory.getVisibility() == View.VISIBLE) {
                mPopupWindow.showAsDropDown(mBtnMiddleClsCategory);
            } else if (mBtnLargeClsCategory.getVisibility() == View.VISIBLE) {
                mPopupWindow.showAsDropDown(mBtnLargeClsCategory);
            }

            // Flips the current tab's arrow to up, shows the popup pointer that matches the tab,
            // and replays that tab's saved button so the shared buttons show this tab's choice
            // rather than the last tab's.
            switch (mFragmentType) {
            case SMALL_CLASS:
                mImgSmallClsIcon.setBackgroundResource(R.drawable.class_icon_up);
                mImgCategoryLeftSideArrow.setVisibility(View.VISIBLE);
                mImgCategoryMiddleSideArrow.setVisibility(View.GONE);
                mImgCategoryRightSideArrow.setVisibility(View.GONE);
                setClickedCategoryBtn(mCategorySamllBtnID);
                break;
            case MIDDLE_CLASS:
                mImgMiddleClsIcon.setBackgroundResource(R.drawable.class_icon_up);
                mImgCategoryLeftSideArrow.setVisibility(View.GONE);
                mImgCategoryMiddleSideArrow.setVisibility(View.VISIBLE);
                mImgCategoryRightSideArrow.setVisibility(View.GONE);
                setClickedCategoryBtn(mCategoryMiddleBtnID);
                break;
            case LARGE_CLASS:
                mImgLargeClsIcon.setBackgroundResource(R.drawable.class_icon_up);
                mImgCategoryLeftSideArrow.setVisibility(View.GONE);
                mImgCategoryMiddleSideArrow.setVisibility(View.GONE);
                mImgCategoryRightSideArrow.setVisibility(View.VISIBLE);
                setClickedCategoryBtn(mCategoryLargeBtnID);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 清除引导蒙板
     */
    public void clearHeightLight() {
        // highLight is only created when the first-run guide is shown, so on later visits it stays
        // null and this does nothing.
        if (highLight != null) {
            highLight.remove();
        }

    }

    /**
     * Safe to call at any time: it does nothing before the popup exists or while it is closed.
     * Dismissing fires onDismiss, which resets the arrow icon.
     */
    private void dismissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Records button_id as the current tab's choice, sets that tab's theme ID, and paints the
     * chosen button green while every other button gets the default colour list. Example: on the
     * small tab, choosing food zoo stores btn_category_food_zoo and FOOD_ZOO for small only;
     * opening the popup later on the middle tab replays mCategoryMiddleBtnID, which is still
     * "all", so "all" turns green again.
     */
    private void setClickedCategoryBtn(int button_id) {
        // When mFragmentType is UN_KNOW nothing is stored, but the theme switch below also skips
        // and only the colours change.
        switch (mFragmentType) {
        case SMALL_CLASS:
            mCategorySamllBtnID = button_id;
            break;
        case MIDDLE_CLASS:
            mCategoryMiddleBtnID = button_id;
            break;
        case LARGE_CLASS:
            mCategoryLargeBtnID = button_id;
            break;
        default:
            break;
        }
        // A colour state list, so the non-selected buttons keep their pressed and selected colour
        // changes, while the selected button gets one fixed green.
        ColorStateList defaultBtnStyle = getResources().getColorStateList(R.color.select_btn_lightblack_green_color);
        // Each case has the same shape: set the current tab's theme constant, then recolour all
        // ten buttons. An ID not listed here changes no theme or colour, though the tab's saved ID
        // above has already been overwritten.
        switch (button_id) {
        case R.id.btn_category_all:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.ALL;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.ALL;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.ALL;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_food_zoo:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.FOOD_ZOO;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.FOOD_ZOO;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.FOOD_ZOO;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_modern_life:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.MODERN_LIFE;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.MODERN_LIFE;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.MODERN_LIFE;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_life_growth:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.LIFE_GROWTH;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.LIFE_GROWTH;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.LIFE_GROWTH;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_china_culture:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.CHINA_CULTURE;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.CHINA_CULTURE;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.CHINA_CULTURE;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_natural_environment:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.NATURAL_ENV;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.NATURAL_ENV;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.NATURAL_ENV;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_traffic_kingdom:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.TRAFFIC_KINGDOM;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.TRAFFIC_KINGDOM;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.TRAFFIC_KINGDOM;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(getResources().getColor(R.color.green));
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_social_space:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.SOCIAL_SPACE;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.SOCIAL_SPACE;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.SOCIAL_SPACE;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_animal_world:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.ANIMAL_WORLD;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.ANIMAL_WORLD;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.ANIMAL_WORLD;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(getResources().getColor(R.color.green));
            mBtnCategoryOther.setTextColor(defaultBtnStyle);
            break;
        case R.id.btn_category_other:
            switch (mFragmentType) {
            case SMALL_CLASS:
                mCurrentSmallClsThemeID = MXRConstant.ClassTheme.OTHER;
                break;
            case MIDDLE_CLASS:
                mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.OTHER;
                break;
            case LARGE_CLASS:
                mCurrentLargeClsThemeID = MXRConstant.ClassTheme.OTHER;
                break;
            default:
                break;
            }
            mBtnCategoryAll.setTextColor(defaultBtnStyle);
            mBtnCategoryFoodZoo.setTextColor(defaultBtnStyle);
            mBtnCategoryModernLife.setTextColor(defaultBtnStyle);
            mBtnCategoryLifeGrowth.setTextColor(defaultBtnStyle);
            mBtnCategoryChinaCulture.setTextColor(defaultBtnStyle);
            mBtnCategoryNaturalEnv.setTextColor(defaultBtnStyle);
            mBtnCategoryTrafficKingdom.setTextColor(defaultBtnStyle);
            mBtnCategorySocialSpace.setTextColor(defaultBtnStyle);
            mBtnCategoryAnimalWorld.setTextColor(defaultBtnStyle);
            mBtnCategoryOther.setTextColor(getResources().getColor(R.color.green));
            break;
        // Any other ID leaves both the theme IDs and the colours unchanged.
        default:
            break;
        }
    }

    private void initView(View rootView) {
        // Only the header views are bound here; the category buttons are bound later from the
        // popup's own layout.
        mSmallClassButton = (Button) rootView.findViewById(R.id.btn_small_class);
        mMiddleClassButton = (Button) rootView.findViewById(R.id.btn_middle_class);
        mLargeClassButton = (Button) rootView.findViewById(R.id.btn_large_class);
        mBtnSmallClsCategory = (Button) rootView.findViewById(R.id.btn_small_class_category);
        mBtnMiddleClsCategory = (Button) rootView.findViewById(R.id.btn_middle_class_category);
        mBtnLargeClsCategory = (Button) rootView.findViewById(R.id.btn_large_class_category);
        mImgSmallClsIcon = (ImageView) rootView.findViewById(R.id.img_small_class_icon);
        mImgMiddleClsIcon = (ImageView) rootView.findViewById(R.id.img_middle_class_icon);
        mImgLargeClsIcon = (ImageView) rootView.findViewById(R.id.img_large_class_icon);
        searchBtn = rootView.findViewById(R.id.iv_search);
        // Every header button routes to this fragment's onClick, which tells them apart by view
        // ID.
        searchBtn.setOnClickListener(this);
        mSmallClassButton.setOnClickListener(this);
        mMiddleClassButton.setOnClickListener(this);
        mLargeClassButton.setOnClickListener(this);
        mBtnSmallClsCategory.setOnClickListener(this);
        mBtnMiddleClsCategory.setOnClickListener(this);
        mBtnLargeClsCategory.setOnClickListener(this);
        // guideView is bound here, but no other method in this class reads it.
        guideView = (TextView) rootView.findViewById(R.id.bs_continer);
    }

    private void showFunctionGuide() {
        // Reads and writes the "isFirstInBookStore" flag in the private "ecnu" preferences; a
        // missing key counts as a first visit.
        SharedPreferences pref = mContext.getSharedPreferences("ecnu", Context.MODE_PRIVATE);
        boolean isFirst = pref.getBoolean("isFirstInBookStore", true);
        if (isFirst) {
            SharedPreferences.Editor editor = pref.edit();
            // The flag is cleared and written synchronously before the guide appears, so even an
            // interrupted guide is never shown a second time.
            editor.putBoolean("isFirstInBookStore", false);
            editor.commit();
            // Waits for a layout pass so the anchor button has real bounds before the highlight
            // measures it.
            ViewTreeObserver vto2 = mBtnSmallClsCategory.getViewTreeObserver();
            vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so later layout passes do not rebuild the
                    // guide.
                    mBtnSmallClsCategory.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    showGuideOne();
                }
            });

        }
    }

    private TextView guideView;

    private void showGuideOne() {
        // Anchors the mask to the activity's bookstore_container view and adds two highlighted
        // targets, the small-class category button and the search button, each with its own guide
        // layout placed by a position callback.
        highLight = new HighLight(mContext).anchor(mContext.findViewById(R.id.bookstore_container))
                .setIntercept(true).setShadow(false).setIsNeedBorder(false)
                .setBroderLineType(HighLight.BorderLineType.DASH_LINE)
                .addHighLight(mBtnSmallClsCategory, R.layout.bookstore_guide_one, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                            HighLight.MarginInfo marginInfo) {
                        // Places the first guide with its left edge aligned to the button's left
                        // edge, just below the button.
                        marginInfo.leftMargin = rectF.left;
                        marginInfo.topMargin = rectF.bottom;
                    }
                }).addHighLight(searchBtn, R.layout.bookstore_guide_two, new HighLight.OnPosCallback() {
            @Override
            public void getPos(float rightMargin, float bottomMargin, RectF rectF,
                    HighLight.MarginInfo marginInfo) {
                // Both margins are half the search button's bottom coordinate; for a rect whose
                // bottom is 120, the right and top margins are each 60.
                marginInfo.rightMargin = rectF.bottom / 2;
                marginInfo.topMargin = rectF.bottom / 2;
            }
                }).setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // A click on the mask passes the guide on to the small-class child
                        // fragment's next step; the null check covers the case where that child
                        // was never created.
                        if (mSmallClassFragment != null) {
                            mSmallClassFragment.showGuideTwo();
                        }
                    }
                });
        highLight.show();
    }

    // 蒙板
    private HighLight highLight;

    // 初始化分类弹出视图控件,并且初始化监听事件
    private void initCategoryContentPopView() {
        mCategoryContentView = LayoutInflater.from(mContext).inflate(R.layout.bookstore_category_content_pop_view,
                null);
        mBtnCategoryAll = (Button) mCategoryContentView.findViewById(R.id.btn_category_all);
        mBtnCategoryFoodZoo = (Button) mCategoryContentView.findViewById(R.id.btn_category_food_zoo);
        mBtnCategoryModernLife = (Button) mCategoryContentView.findViewById(R.id.btn_category_modern_life);
        mBtnCategoryLifeGrowth = (Button) mCategoryContentView.findViewById(R.id.btn_category_life_growth);
        mBtnCategoryChinaCulture = (Button) mCategoryContentView.findViewById(R.id.btn_category_china_culture);
        mBtnCategoryNaturalEnv = (Button) mCategoryContentView.findViewById(R.id.btn_category_natural_environment);
        mBtnCategoryTrafficKingdom = (Button) mCategoryContentView.findViewById(R.id.btn_category_traffic_kingdom);
        mBtnCategorySocialSpace = (Button) mCategoryContentView.findViewById(R.id.btn_category_social_space);
        mBtnCategoryAnimalWorld = (Button) mCategoryContentView.findViewById(R.id.btn_category_animal_world);
        mBtnCategoryOther = (Button) mCategoryContentView.findViewById(R.id.btn_category_other);
        mImgCategoryLeftSideArrow = (ImageView) mCategoryContentView
                .findViewById(R.id.btn_category_content_left_side_arrow);
        mImgCategoryMiddleSideArrow = (ImageView) mCategoryContentView
                .findViewById(R.id.btn_category_content_middle_side_arrow);
        mImgCategoryRightSideArrow = (ImageView) mCategoryContentView
                .findViewById(R.id.btn_category_content_right_side_arrow);
        // Full width and content height, so the category panel spans the screen under its anchor
        // button.
        mPopupWindow = new PopupWindow(mCategoryContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside touches lets a tap outside the popup close
        // it; because the popup is focusable, the back key closes it as well.
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.alpha));// 设置背景图片
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Every way of closing the popup, including outside taps, back, and dismissPopupWindow,
        // ends in onDismiss, which restores the arrow icon.
        mPopupWindow.setOnDismissListener(this);
        // 监听
        mBtnCategoryAll.setOnClickListener(this);
        mBtnCategoryFoodZoo.setOnClickListener(this);
        mBtnCategoryModernLife.setOnClickListener(this);
        mBtnCategoryLifeGrowth.setOnClickListener(this);
        mBtnCategoryChinaCulture.setOnClickListener(this);
        mBtnCategoryNaturalEnv.setOnClickListener(this);
        mBtnCategoryTrafficKingdom.setOnClickListener(this);
        mBtnCategorySocialSpace.setOnClickListener(this);
        mBtnCategoryAnimalWorld.setOnClickListener(this);
        mBtnCategoryOther.setOnClickListener(this);
    }

    /**
     * Hides every existing child and then, in the same transaction, either creates the current
     * tab's child with its theme ID or refreshes the existing one and shows it. Example: the first
     * tap on the middle tab creates MiddleClassFragment with ALL and adds it; later taps call
     * refreshData with whatever theme the middle tab holds.
     */
    private void setTabSelection() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideFragments(transaction);
        // With UN_KNOW every child stays hidden and the header buttons keep their visibility.
        switch (mFragmentType) {
        case SMALL_CLASS:
            setSmallClassButton();
            if (mSmallClassFragment == null) {
                mSmallClassFragment = SmallClassFragment.newInstance(mCurrentSmallClsThemeID);
                transaction.add(R.id.bookstore_content, mSmallClassFragment);
            } else {
                mSmallClassFragment.refreshData(mCurrentSmallClsThemeID);
                transaction.show(mSmallClassFragment);
            }
            break;
        case MIDDLE_CLASS:
            setMiddleClassButton();
            if (mMiddleClassFragment == null) {
                mMiddleClassFragment = MiddleClassFragment.newInstance(mCurrentMiddleClsThemeID);
                transaction.add(R.id.bookstore_content, mMiddleClassFragment);
            } else {
                mMiddleClassFragment.refreshData(mCurrentMiddleClsThemeID);
                transaction.show(mMiddleClassFragment);
            }
            break;
        case LARGE_CLASS:
            setLargeClassButton();
            if (mLargeClassFragment == null) {
                mLargeClassFragment = LargeClassFragment.newInstance(mCurrentLargeClsThemeID);
                transaction.add(R.id.bookstore_content, mLargeClassFragment);
            } else {
                mLargeClassFragment.refreshData(mCurrentLargeClsThemeID);
                transaction.show(mLargeClassFragment);
            }
            break;
        default:
            break;
        }

        // commitAllowingStateLoss still commits after the activity has saved its state, at the
        // cost that this change can be missing when that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides only the children that already exist; tabs that were never visited have nothing to
     * hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mLargeClassFragment != null) {
            transaction.hide(mLargeClassFragment);
        }
        if (mMiddleClassFragment != null) {
            transaction.hide(mMiddleClassFragment);
        }
        if (mSmallClassFragment != null) {
            transaction.hide(mSmallClassFragment);
        }
    }

    /**
     * Shows only the small tab's category button and icon and hides the other two pairs, keeping
     * the one-visible rule that showPopupWindow relies on.
     */
    private void setSmallClassButton() {
        mBtnSmallClsCategory.setVisibility(View.VISIBLE);
        mImgSmallClsIcon.setVisibility(View.VISIBLE);
        mBtnMiddleClsCategory.setVisibility(View.GONE);
        mImgMiddleClsIcon.setVisibility(View.GONE);
        mBtnLargeClsCategory.setVisibility(View.GONE);
        mImgLargeClsIcon.setVisibility(View.GONE);
    }

    /**
     * Same rule as setSmallClassButton, applied to the middle tab.
     */
    private void setMiddleClassButton() {
        mBtnSmallClsCategory.setVisibility(View.GONE);
        mImgSmallClsIcon.setVisibility(View.GONE);
        mBtnMiddleClsCategory.setVisibility(View.VISIBLE);
        mImgMiddleClsIcon.setVisibility(View.VISIBLE);
        mBtnLargeClsCategory.setVisibility(View.GONE);
        mImgLargeClsIcon.setVisibility(View.GONE);
    }

    /**
     * Same rule as setSmallClassButton, applied to the large tab.
     */
    private void setLargeClassButton() {
        mBtnSmallClsCategory.setVisibility(View.GONE);
        mImgSmallClsIcon.setVisibility(View.GONE);
        mBtnMiddleClsCategory.setVisibility(View.GONE);
        mImgMiddleClsIcon.setVisibility(View.GONE);
        mBtnLargeClsCategory.setVisibility(View.VISIBLE);
        mImgLargeClsIcon.setVisibility(View.VISIBLE);
    }

    public String getPressIDByName(String presstype) {
        String result = "0";
        if (TextUtils.isEmpty(presstype)) {
            return result;
        }
        return result;
    }

    private void refreshUserInfo() {
        // Only the theme IDs are reset here; the per-tab button IDs keep their values.
        mCurrentSmallClsThemeID = MXRConstant.ClassTheme.ALL;
        mCurrentMiddleClsThemeID = MXRConstant.ClassTheme.ALL;
        mCurrentLargeClsThemeID = MXRConstant.ClassTheme.ALL;
        mFragmentType = MXRConstant.BOOKSTORE_FRAGMENT_TYPE.SMALL_CLASS;
        setTabSelection();
    }

    @Override
    public void onClick(View v) {
        // Ignores any click within 500 ms of the last accepted one. The timestamp is updated
        // before the null check, so a null view also starts a new 500 ms window.
        if ((System.currentTimeMillis() - mCurrentTime) < 500) {
            return;
        }
        mCurrentTime = System.currentTimeMillis();
        if (v == null) {
            return;
        }

        // Tab buttons switch the tab, category anchor buttons open the popup, popup buttons apply
        // a filter, and the search icon opens SearchActivity.
        switch (v.getId()) {
        case R.id.btn_small_class:
            mFragmentType = MXRConstant.BOOKSTORE_FRAGMENT_TYPE.SMALL_CLASS;
            setTabSelection();
            break;
        case R.id.btn_middle_class:
            mFragmentType = MXRConstant.BOOKSTORE_FRAGMENT_TYPE.MIDDLE_CLASS;
            setTabSelection();
            break;
        case R.id.btn_large_class:
            mFragmentType = MXRConstant.BOOKSTORE_FRAGMENT_TYPE.LARGE_CLASS;
            setTabSelection();
            break;
        // All three anchor buttons open the same popup; showPopupWindow picks the anchor and
        // pointer from the current tab.
        case R.id.btn_large_class_category:
            showPopupWindow();
            break;
        case R.id.btn_middle_class_category:
            showPopupWindow();
            break;
        case R.id.btn_small_class_category:
            showPopupWindow();
            break;
        case R.id.btn_category_all:
            // Each filter choice records the selection, then reloads the current tab through
            // setTabSelection so refreshData receives the new theme, and finally closes the popup.
            setClickedCategoryBtn(R.id.btn_category_all);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_food_zoo:
            setClickedCategoryBtn(R.id.btn_category_food_zoo);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_modern_life:
            setClickedCategoryBtn(R.id.btn_category_modern_life);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_life_growth:
            setClickedCategoryBtn(R.id.btn_category_life_growth);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_china_culture:
            setClickedCategoryBtn(R.id.btn_category_china_culture);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_natural_environment:
            setClickedCategoryBtn(R.id.btn_category_natural_environment);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_traffic_kingdom:
            setClickedCategoryBtn(R.id.btn_category_traffic_kingdom);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_social_space:
            setClickedCategoryBtn(R.id.btn_category_social_space);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_animal_world:
            setClickedCategoryBtn(R.id.btn_category_animal_world);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.btn_category_other:
            setClickedCategoryBtn(R.id.btn_category_other);
            setTabSelection();
            dismissPopupWindow();
            break;
        case R.id.iv_search:
            // An explicit Intent started from the fragment, with mContext supplying the package
            // for the target activity.
            Intent intent = new Intent(mContext, SearchActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    @Override
    public void onDismiss() {

        // Turns the current tab's arrow back to down. It runs for every way the popup closes, so
        // the icon does not stay pointing up after an outside tap or back press.
        switch (mFragmentType) {
        case SMALL_CLASS:
            mImgSmallClsIcon.setBackgroundResource(R.drawable.class_icon_down);
            break;
        case MIDDLE_CLASS:
            mImgMiddleClsIcon.setBackgroundResource(R.drawable.class_icon_down);
            break;
        case LARGE_CLASS:
            mImgLargeClsIcon.setBackgroundResource(R.drawable.class_icon_down);
            break;
        default:
            break;
        }
    }
}
