/*
 * Shows a community screen with two tabs: communities the user has joined, and a paged list of
 * featured communities grouped under parent categories. Selecting a tab resets the shared paging
 * state, then sendRequest advances mStartPage, installs that tab's adapter and starts a network
 * request. Each request's Handler appends the parsed page to the matching list and refreshes. The
 * joined list mixes header entries with community entries, and item clicks depend on headers
 * reporting id 0. Two broadcast receivers registered in initData reload or patch the lists in
 * place, and they are unregistered in onDestroy.
 */
package com.norrevex.mantouandroid.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.activity.MTWXLoginActivity;
import com.norrevex.mantouandroid.bean.MTChildKind;
import com.norrevex.mantouandroid.bean.MTKindsData;
import com.norrevex.mantouandroid.config.MTConfig;
import com.norrevex.mantouandroid.config.MTConsts;
import com.norrevex.mantouandroid.net.MTKindsFindGet;
import com.norrevex.mantouandroid.net.MTKindsGetMy;
import com.norrevex.mantouandroid.net.MTNetConst;
import com.norrevex.mantouandroid.net.MTNetImageLoader;
import com.norrevex.mantouandroid.utils.MTActionUtils;
import com.norrevex.mantouandroid.utils.MTCommonUtils;
import com.norrevex.mantouandroid.utils.MTLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * List fragment that switches between the joined and discover tabs, using mCurrType as the
 * selector that sendRequest, onItemClick, the receivers and onResume all branch on.
 */
public class MTCommunityFragment extends MTBaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created lazily on first registration and reused afterwards; onDestroy unregisters whichever
     * of the two is non-null.
     */
    private BroadcastReceiver mReceiverCommunityJoin, mReceiverCommunityModify;
    private final String TAG = MTCommunityFragment.class.getSimpleName();
    private TextView mTvCommunityMy, mTvCommunityFind;
    private View lineUnitMy, lineUnitFind;

    /**
     * 判断是否是分类
     */
    final int TYPE_ITEM = 0;
    /**
     * Both values are returned by getItemViewType, so they must stay in the range 0..1 because
     * getViewTypeCount returns 2.
     */
    final int TYPE_TITLE = 1;
    /**
     * 当前显示的社群数据集
     */
    private ArrayList<MTKindsData> mResultList;
    /**
     * Backing list for MTKindsJoinedAdapter; it holds the mKindCommunity header entry followed by
     * the joined communities of every page loaded so far.
     */
    private ArrayList<MTChildKind> mResultListJoined;
    /**
     * Header entries built once in initData with TYPE_TITLE; the joined handler adds
     * mKindCommunity only if the list does not already contain it.
     */
    private MTChildKind mKindCommunity, mKindExercise;
    /**
     * 当前选中的“我的社群”或“发现社群”
     */
    private int mCurrType;
    /**
     * Tab view that was clicked while logged out; onActivityResult replays the click on it after a
     * successful login.
     */
    private View mCurrClickedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_community, container, false);

        /**控件初始化*/
        initView(view);

        isFirst = true;
        return view;
    }

    /**
     * hasLogin and notLogin dereference the tab views and underline views bound here, so this must
     * run before initData.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);

        mTvCommunityMy = (TextView) view.findViewById(R.id.tvCommunityMy);
        mTvCommunityMy.setOnClickListener(this);
        mTvCommunityFind = (TextView) view.findViewById(R.id.tvCommunityFind);
        mTvCommunityFind.setOnClickListener(this);

        /**获取状态栏高度*/
        MTCommonUtils.setTopViewPadding(view.findViewById(R.id.layoutHeader));

        lineUnitMy = view.findViewById(R.id.lineCommunityMy);
        lineUnitFind = view.findViewById(R.id.lineCommunityFind);
    }

    /**
     * Creates both lists and the header entries, selects the starting tab from the login state,
     * then registers the two broadcast receivers.
     */
    @Override
    protected void initData() {
        MTLog.error(TAG, "initData");
        mResultList = new ArrayList<>();
        mResultListJoined = new ArrayList<>();
        mKindCommunity = new MTChildKind();
        mKindCommunity.itemType = TYPE_TITLE;
        mKindCommunity.introduction = getString(R.string.my_community);
        mKindExercise = new MTChildKind();
        mKindExercise.itemType = TYPE_TITLE;
        mKindExercise.introduction = getString(R.string.my_exercise);

        // A positive user id counts as logged in; 0 or a negative id opens the discover tab
        // instead.
        if (MTConfig.getUserId() > 0) {
            hasLogin();
        } else {
            notLogin();
        }
        registerCommunityJoin();
        registerCommunityModify();
    }

    @Override
    protected void sendRequest() {
        super.sendRequest();

        MTLog.error(TAG, "sendRequest");

        // The tab switch methods reset mStartPage to 0, so the first request after a switch asks
        // for page 1, the next for page 2, and so on, 10 entries per page.
        mStartPage ++;

        switch (mCurrType) {
            case R.id.tvCommunityMy:
                // Only the joined tab uses whole-row clicks; on the discover tab each row holds
                // several children, and each child's layoutItem has its own click listener.
                mLvListView.setOnItemClickListener(this);

                if (MTConfig.getUserId() > 0) {
                    // The adapter is replaced only when the tab's adapter type changes, so a later
                    // page on the same tab keeps the adapter and the appended list.
                    if (!(mAdapter instanceof MTKindsJoinedAdapter)) {
                        mAdapter = new MTKindsJoinedAdapter();
                        mLvListView.setAdapter(mAdapter);
                    }

                    /***获取已加入社群*/
                    final MTKindsGetMy kindsGetJoined = new MTKindsGetMy();
                    MTKindsJoinedHandler kindsJoinedHandler = new MTKindsJoinedHandler(kindsGetJoined);
                    // Asks for joined communities of the current user, page mStartPage, 10 per
                    // page; the handler keeps the request object so it can read the parsed
                    // response.
                    kindsGetJoined.sendRequest(kindsJoinedHandler, MTKindsGetMy.TYPE_JOIN, MTConfig.getUserId(), 1, mStartPage, 10);
                } else {
                    // onActivityResult handles only CODE_REQUEST_LOGIN_ACTION, so the result of
                    // this login launch triggers nothing in this fragment.
                    Intent loginIntent = new Intent(getContext(), MTWXLoginActivity.class);
                    startActivityForResult(loginIntent, MTNetConst.CODE_REQUEST_LOGIN_INIT);
                }
                break;
            case R.id.tvCommunityFind:
                // Removes the joined tab's row listener so that rows showing a whole category
                // cannot open a detail page by position.
                mLvListView.setOnItemClickListener(null);

                if (!(mAdapter instanceof MTKindsFindAdapter)) {
                    /**初始化发现社群界面*/
                    mAdapter = new MTKindsFindAdapter();
                    mLvListView.setAdapter(mAdapter);
                }

                // The handler keeps a reference to this request so it can read mKindsFind once the
                // response message arrives.
                MTKindsFindGet kindsFindGet = new MTKindsFindGet();
                MTKindsFindHandler kindsFindHandler = new MTKindsFindHandler(kindsFindGet);
                MTLog.error(TAG, "kindsFindGet.sendRequest(kindsFindHandler, mStartPage, 10);");
                /**获取童子社群精选列表*/
                kindsFindGet.sendRequest(kindsFindHandler, mStartPage, 10);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeadPhoto:
                // Logs the view's tag, then shows its string form in a toast.
                MTLog.error(TAG, "v.getTag" + v.getTag().toString());
                Toast.makeText(getContext(), "帅哥" + v.getTag().toString() + "马上就来", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tvCommunityMy:
                // The analytics event is sent on every click, even when the user must log in
                // first.
                MobclickAgent.onEvent(getContext(), MTConsts.EVENT_COMM_MYCOMM);

                if (MTConfig.getUserId() > 0) {
                    MTLog.trace(TAG, "点击了我的社群按钮");

                    switchTabMy();
                } else {
                    // Saved so the same tab can be clicked again after login.
                    mCurrClickedView = v;
                    startActivityForResult(new Intent(getContext(), MTWXLoginActivity.class), MTNetConst.CODE_REQUEST_LOGIN_ACTION);
                }
                break;
            case R.id.tvCommunityFind:
                MobclickAgent.onEvent(getContext(), MTConsts.EVENT_COMM_FOUNDCOMM);
                MTLog.trace(TAG, "点击了发现社群按钮");
                switchTabFind();
                break;
            case R.id.layoutItem:
                enterCommunityDetail(v);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed logins leave the fragment on its current tab.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case MTNetConst.CODE_REQUEST_LOGIN_ACTION:
                    if (mCurrClickedView != null
                            && MTConfig.getUserId() > 0) {
                        // Replaying the click runs onClick again, which now takes the logged-in
                        // branch and calls switchTabMy.
                        mCurrClickedView.performClick();
                    }
                    break;
            }
        }
    }

    /**
     * Opens the detail page for a discover-tab child; the tag is set from childKind.id in
     * MTKindsFindAdapter and is boxed as an Integer, which is what the instanceof check expects.
     */
    private void enterCommunityDetail(View v) {
        Object object = v.getTag();
        if (object == null) {
            MTLog.error(TAG, "v.getTag == null");
        } else if (v.getTag() instanceof Integer) {
            MobclickAgent.onEvent(getContext(), MTConsts.EVENT_COMM_FOUNDCOMM_DETAIL);

            MTActionUtils.goCommunityDetail(getContext(), (int) v.getTag());
        } else {
            MTLog.error(TAG, "NumberFormatException v.getTag()");
            showToast(R.string.unknown_error);
        }
    }

    /**
     * 点击我的社群
     */
    private void switchTabMy() {
        // hasLogin clears the lists and resets paging before sendRequest, so the joined tab always
        // reloads from page 1.
        hasLogin();
        sendRequest();
    }

    /**
     * 点击社群精选
     */
    private void switchTabFind() {
        // notLogin selects the discover tab; the method names describe the tab each one selects,
        // not an actual login check.
        notLogin();
        sendRequest();
    }

    /**
     * Marks the discover tab as current by disabling its label, highlighting it and showing its
     * underline, then clears both lists and resets the page.
     */
    private void notLogin() {
        mTvCommunityMy.setEnabled(true);
        mTvCommunityFind.setEnabled(false);
        clearList();
        mCurrType = R.id.tvCommunityFind;
        mTvCommunityMy.setTextColor(ContextCompat.getColor(getContext(), R.color.color9));
        lineUnitMy.setVisibility(View.INVISIBLE);
        mTvCommunityFind.setTextColor(ContextCompat.getColor(getContext(), R.color.color3));
        lineUnitFind.setVisibility(View.VISIBLE);
        // The next sendRequest raises this to 1.
        mStartPage = 0;
    }

    /**
     * Mirror of notLogin for the joined tab: disables the joined label, highlights it, clears the
     * lists, and resets the page to 0.
     */
    private void hasLogin() {
        mTvCommunityMy.setEnabled(false);
        mTvCommunityFind.setEnabled(true);
        clearList();
        mCurrType = R.id.tvCommunityMy;
        mTvCommunityMy.setTextColor(ContextCompat.getColor(getContext(), R.color.color3));
        lineUnitMy.setVisibility(View.VISIBLE);
        mTvCommunityFind.setTextColor(ContextCompat.getColor(getContext(), R.color.color9));
        lineUnitFind.setVisibility(View.INVISIBLE);
        mStartPage = 0;
    }

    /**
     * Empties both lists and tells the current adapter, if any, so the ListView does not keep rows
     * whose data is gone.
     */
    private void clearList() {
        clearResultList();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 点击社群
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MTLog.trace(TAG, "点击了社群item");

        // The row listener is only installed on the joined tab, so this analytics event is in
        // practice sent for every row click.
        switch (mCurrType) {
            case R.id.tvCommunityMy:
                MobclickAgent.onEvent(getContext(), MTConsts.EVENT_COMM_MYCOMM_DETAIL);
                break;
        }

        // 分类标题项的 id 为 0
        if (id != 0) {
            // The id comes from MTKindsJoinedAdapter.getItemId, which is the community's id, and
            // the cast narrows it from long back to int.
            MTActionUtils.goCommunityDetail(getContext(), (int) id);
        } else {
            MTLog.warn(TAG, "应该是点击了item_title, 无反应");
        }
    }

    /**
     * 跳到发现社群
     */
    private void hintNoJoinedAndJump() {
        // Called when the very first joined page is empty; performClick goes through onClick, so
        // the discover analytics event fires and switchTabFind reloads.
        showToastLong(getString(R.string.hint_no_joined_community));
        mTvCommunityFind.performClick();
    }

    /**
     * Adapter for the joined tab that renders two view types from mResultListJoined: header rows
     * and community rows.
     */
    private class MTKindsJoinedAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResultListJoined.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, so callers must use getItemId rather than getItem; onItemClick does
            // this.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is the entry's id, which onItemClick uses both to navigate and to
            // detect header rows.
            return mResultListJoined.get(position).id;
        }

        // 设置item的种类数量
        @Override
        public int getViewTypeCount() {
            // Two types let ListView recycle header rows and community rows separately, so a
            // convertView always matches the layout for its position's type.
            return 2;
        }

        // 返回item的类型
        @Override
        public int getItemViewType(int position) {
            // 返回类型在上边定义的两个类型里边选择
            return mResultListJoined.get(position).itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolderItem holderItem = null;
            ViewHolderKind holderKind = null;

            // The type is read before the inflate or reuse branch because the holder class, and so
            // the tag cast, depends on it.
            int type = getItemViewType(position);
            if (convertView == null) {

                switch (type) {
                    case TYPE_ITEM: {
                        convertView = View.inflate(getContext(), R.layout.item_community, null);
                        holderItem = new ViewHolderItem();
                        /**初始化控件*/
                        initItemView(convertView, holderItem);
                        convertView.setTag(holderItem);
                        break;
                    }
                    case TYPE_TITLE: {
                        convertView = View.inflate(getContext(), R.layout.item_kind, null);
                        holderKind = new ViewHolderKind();
                        /**初始化控件*/
                        initKindView(convertView, holderKind);
                        convertView.setTag(holderKind);
                        break;
                    }
                    default:
                        return view;
                }
            } else {
                // 有直接复用
                switch (type) {
                    case TYPE_ITEM:
                        holderItem = (ViewHolderItem) convertView.getTag();
                        break;
                    case TYPE_TITLE:
                        holderKind = (ViewHolderKind) convertView.getTag();
                        break;
                    default:
                        return view;
                }

            }
            MTChildKind kind = mResultListJoined.get(position);
            // A null entry gets its view back without any data being bound, so it shows whatever
            // it held before.
            if (kind == null) {
                MTLog.error(TAG, "error " + "kind = null");
                view = convertView;
                return view;
            }

            // Bind data to view objects
            // 为View绑定数据 注意判断类型
            // (位置不能放在上面，类型没确定的话显示会出问题)
            switch (type) {
                case TYPE_ITEM:
                    // Recycled rows keep their old image, so the placeholder is set first; the
                    // logo URL is then stored as the tag before the download starts.
                    holderItem.ivItemImage.setImageResource(R.drawable.default_photo);
                    if (!TextUtils.isEmpty(kind.logo)) {
                        holderItem.ivItemImage.setTag(kind.logo);
                        MTNetImageLoader.getInstance().imageDownload(kind.logo, holderItem.ivItemImage, MTConsts.DIR_CACHE_IMAGE);
                    }
                    holderItem.tvItemTitle.setText(kind.name);
                    // Fills the formatted label with the member total and today's subject total,
                    // in that order, e.g. 120 and 5.
                    holderItem.tvItemLabel1.setText(String.format(
                            getString(R.string.unit_data_statistics),
                            kind.memberTotal, kind.todaySubjectTotal));
                    break;
                case TYPE_TITLE:
                    holderKind.tvItemKind.setText(kind.introduction);
                    break;
            }
            view = convertView;
            return view;
        }
    }

    /**
     * Holder for community rows in the joined list, stored as the row view's tag.
     */
    class ViewHolderItem {
        ImageView ivItemImage;
        TextView tvItemTitle, tvItemLabel1;
    }

    /**
     * Overload for the joined-tab row holder; the other initItemView overload fills the
     * discover-tab holder.
     */
    private void initItemView(View view, ViewHolderItem holder) {
        holder.ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
        holder.tvItemTitle = (TextView) view.findViewById(R.id.tvItemTitle);
        holder.tvItemLabel1 = (TextView) view.findViewById(R.id.tvItemLabel1);
    }

    /**
     * Holder for header rows, which show only the entry's introduction text.
     */
    class ViewHolderKind {
        TextView tvItemKind;
    }

    private void initKindView(View view,
                              ViewHolderKind holderKind) {
        holderKind.tvItemKind = (TextView) view.findViewById(R.id.tvItemKind);
    }

    /**
     * Both lists stay null until initData creates them, hence the null checks.
     */
    @Override
    protected void clearResultList() {
        if (mResultList != null) {
            mResultList.clear();
        }
        if (mResultListJoined != null) {
            mResultListJoined.clear();
        }
    }

    /**
     * Adapter for the discover tab in which one row is one MTKindsData group: the parent's name
     * and logo, followed by each child inflated into layoutChildrenKind.
     */
    private class MTKindsFindAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public Object getItem(int position) {
            return mResultList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because this tab has no row click listener that would
            // read it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MTKindsData kindsData = mResultList.get(position);

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_communities, null);

                holder = new ViewHolder();

                /**初始化控件*/
                initItemView(convertView, holder);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 显示数据
            holder.tvKindName.setText(kindsData.parent.name);

            holder.ivItemUnitFindTag.setImageResource(R.drawable.default_photo);
            String unitTag = kindsData.parent.logo;
            if (!TextUtils.isEmpty(unitTag)) {
                holder.ivItemUnitFindTag.setTag(unitTag);
                MTNetImageLoader.getInstance().imageDownload(unitTag, holder.ivItemUnitFindTag, MTConsts.DIR_CACHE_IMAGE);
            }

            int size = kindsData.child.size();
            MTLog.error(TAG, "size: " + size);

            // A recycled row still holds the child views of its previous group, so they are
            // removed before the current group's children are added.
            holder.layoutChildrenKind.removeAllViews();

            // Child views are inflated fresh on every bind and are not recycled; a group with 4
            // children adds 4 new views each time the row is shown.
            for (int i = 0; i < size; i++) {
                View childKindView = View.inflate(getContext(), R.layout.item_find_community, null);
                ImageView ivItemImage;
                TextView tvItemTitle, tvItemLabel1;
                LinearLayout layoutItem;

                ivItemImage = (ImageView) childKindView.findViewById(R.id.ivItemImage);
                tvItemTitle = (TextView) childKindView.findViewById(R.id.tvItemTitle);
                tvItemLabel1 = (TextView) childKindView.findViewById(R.id.tvItemLabel1);
                layoutItem = (LinearLayout) childKindView.findViewById(R.id.layoutItem);
                // Child clicks go to this fragment's onClick under R.id.layoutItem and from there
                // to enterCommunityDetail.
                layoutItem.setOnClickListener(MTCommunityFragment.this);

                MTChildKind childKind = kindsData.child.get(i);
                String logo = childKind.logo;
                ivItemImage.setImageResource(R.drawable.default_photo);
                if (!TextUtils.isEmpty(logo)) {
                    // The image is made visible only when a logo exists; without one, it keeps
                    // whatever visibility the inflated layout gives it.
                    ivItemImage.setVisibility(View.VISIBLE);
                    ivItemImage.setTag(logo);
                    MTNetImageLoader.getInstance().imageDownload(logo, ivItemImage, MTConsts.DIR_CACHE_IMAGE);
                }
                tvItemTitle.setText(childKind.name);
                tvItemLabel1.setText(childKind.introduction);
                // The int id is autoboxed to an Integer, which matches the instanceof check in
                // enterCommunityDetail.
                layoutItem.setTag(childKind.id);

                holder.layoutChildrenKind.addView(childKindView);
            }

            return convertView;
        }
    }

    /**列表item***/
    class ViewHolder {
        TextView tvKindName;
        LinearLayout layoutChildrenKind;
        ImageView ivItemUnitFindTag;
    }

    /**
     * Binds the discover-tab holder's views from the group row layout.
     */
    private void initItemView(View view, ViewHolder holder) {
        holder.tvKindName = (TextView) view.findViewById(R.id.tvKindName);
        holder.layoutChildrenKind = (LinearLayout) view.findViewById(R.id.layoutChildrenKind);
        holder.ivItemUnitFindTag = (ImageView) view.findViewById(R.id.ivItemUnitFindTag);
    }

    /**
     * 注册社群加入/退出广播接收器
     */
    private void registerCommunityJoin() {
        //生成广播处理
        IntentFilter filter = new IntentFilter();
        //实例化BroadcastReceiver子类 &  IntentFilter
        filter.addAction(MTConsts.ACTION_COMMUNITY_JOIN_QUIT);
        // The receiver is created only once, so a repeated call registers the same instance rather
        // than a new one.
        if (mReceiverCommunityJoin == null) {
            mReceiverCommunityJoin = new MTReceiverCommunityJoin();
        }
        // Registered on the fragment's context; onDestroy unregisters it on the same context.
        getContext().registerReceiver(mReceiverCommunityJoin, filter);
    }

    /**
     * 注册社群修改广播接收器
     */
    private void registerCommunityModify() {
        //生成广播处理
        IntentFilter filter = new IntentFilter();
        //实例化BroadcastReceiver子类 &  IntentFilter
        filter.addAction(MTConsts.ACTION_COMMUNITY_MODIFY);
        if (mReceiverCommunityModify == null) {
            mReceiverCommunityModify = new MTReceiverCommunityModify();
        }
        getContext().registerReceiver(mReceiverCommunityModify, filter);
    }

    /**
     * After a join or quit broadcast, reloads the joined tab from the first page; on the discover
     * tab the broadcast is ignored.
     */
    private class MTReceiverCommunityJoin extends BroadcastReceiver {
        //✨接收传来的数据
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverCommunityJoin onReceive");
            switch (mCurrType){
                case R.id.tvCommunityMy:
                    mStartPage = 0;
                    mTimeStamp = 0;
                    // With mStartPage reset to 0, sendRequest raises it to 1 and asks for the
                    // first page again.
                    sendRequest();
                    break;
            }
        }
    }

    /**
     * Applies a community edit broadcast in place: matching entries get the new name and logo, and
     * discover entries also get a new introduction.
     */
    private class MTReceiverCommunityModify extends BroadcastReceiver {
        //✨接收传来的数据
        @Override
        public void onReceive(Context context, Intent intent) {
            MTLog.trace(TAG, "MTReceiverCommunityModify");
            // A missing id extra reads as 0.
            int communityId = intent.getIntExtra(MTConsts.CODE_ID_COMMUNITY, 0);
            int size = mResultListJoined.size();
            // The joined list is searched whenever it is non-empty, and the discover list only
            // when it is empty; on the discover tab clearList has emptied the joined list, so the
            // discover branch runs.
            if (size > 0) {//已加入的社群
                for (int i = 0; i < size; i++) {
                    MTChildKind childKind = mResultListJoined.get(i);
                    // Header entries are scanned too; any entry whose id equals communityId is
                    // updated, and the refresh runs once per match.
                    if (childKind != null && childKind.id == communityId) {
                        childKind.name = intent.getStringExtra(MTConsts.CODE_RESULT_SECOND);
                        childKind.logo = intent.getStringExtra(MTConsts.CODE_RESULT);
                        notifyRefresh();
                    }
                }
            } else if (mResultList.size() > 0) {//发现社群
                for (int i = 0; i < mResultList.size(); i++) {
                    int childSize = mResultList.get(i).child.size();
                    for (int j = 0; j < childSize; j++) {
                        if (mResultList.get(i).child.get(j).id == communityId) {
                            mResultList.get(i).child.get(j).name = intent.getStringExtra(MTConsts.CODE_RESULT_SECOND);
                            mResultList.get(i).child.get(j).logo = intent.getStringExtra(MTConsts.CODE_RESULT);
                            mResultList.get(i).child.get(j).introduction = intent.getStringExtra(MTConsts.CODE_RESULT_THIRD);
                            notifyRefresh();
                            // Leaves only the inner loop, so a community listed under several
                            // groups is updated in each group.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the discover response on the looper of the thread that created it, which is the
     * thread that ran sendRequest.
     */
    private class MTKindsFindHandler extends Handler {
        /**请求的对象*/
        private MTKindsFindGet mKindsFindGet;

        public MTKindsFindHandler(MTKindsFindGet kindsFindGet) {
            this.mKindsFindGet = kindsFindGet;
        }

        /**
         * 处理返回的结果
         */
        @Override
        public void handleMessage(Message msg) {
            // Runs before the result is inspected, so the same cleanup happens on success, an
            // empty page and every error.
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK://加载成功，刷新页面
                    // Status 1 marks success; each page's groups are appended, so pages add up
                    // across requests.
                    if (mKindsFindGet.mKindsFind.status == 1) {
                        if (mKindsFindGet.mKindsFind.data.size() > 0) {
                            mResultList.addAll(mKindsFindGet.mKindsFind.data);
                            notifyRefresh();
                        } else {
                            // An empty page shows the no-communities hint, whether it is the first
                            // page or a later one.
                            hintNoMoreData(R.drawable.no_association, R.string.txt_no_communities);
                        }

                    } else {
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN://网络没打开
                    hintNetNoOpen();
                    break;
                default:
                    // Every message other than OK or network-off is reported as a connection
                    // error.
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * Receives the joined-communities response and appends it to mResultListJoined behind the
     * header entry.
     */
    private class MTKindsJoinedHandler extends Handler {
        /**请求的对象*/
        private MTKindsGetMy mKindsGetMy;

        public MTKindsJoinedHandler(MTKindsGetMy kindsGetMy) {
            this.mKindsGetMy = kindsGetMy;
        }

        /**
         * 处理返回的结果
         */
        @Override
        public void handleMessage(Message msg) {
            dismissAndClear();
            switch (msg.what) {
                case MTNetConst.MSG_RESP_OK://加载成功，刷新页面
                    // A null parsed response ends handling without any hint; only the cleanup
                    // above has run.
                    if (mKindsGetMy.mKindChildren == null) {
                        break;
                    }
                    if (mKindsGetMy.mKindChildren.status == 1) {
                        if (mKindsGetMy.mKindChildren.data.content.size() > 0) {
                            // The header is inserted only before the first non-empty page, so
                            // later pages append directly after the earlier entries.
                            if (!mResultListJoined.contains(mKindCommunity)) {
                                mResultListJoined.add(mKindCommunity);
                            }
                            mResultListJoined.addAll(mKindsGetMy.mKindChildren.data.content);
                            notifyRefresh();
                        } else {
                            // An empty list here means page 1 returned nothing, e.g. a user with
                            // no communities, so the screen moves to the discover tab; if earlier
                            // pages already added entries, only the end-of-data hint shows.
                            if (mResultListJoined.size() == 0) {
                                hintNoJoinedAndJump();
                            } else {
                                hintNoMoreData(R.drawable.no_association, R.string.txt_no_association);
                            }
                        }

                    } else {
                        // A non-1 status shows the server-busy hint and keeps the entries already
                        // loaded.
                        hintServerBusy();
                    }
                    break;
                case MTNetConst.MSG_NET_NO_OPEN://网络没打开
                    hintNetNoOpen();
                    break;
                default:
                    hintNetConnError();
                    break;
            }
        }
    }

    /**
     * If the user logged out elsewhere while the joined tab was showing, its data is dropped and
     * the discover tab is loaded instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

        if (mCurrType == R.id.tvCommunityMy
                && MTConfig.getUserId() <= 0) {
            clearResultList();
            notifyRefresh();
            switchTabFind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page-timing session that onResume starts under the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Unregisters both receivers on the same context they were registered with, so they stop
     * calling into this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiverCommunityJoin != null) {
            //取消广播注册
            getContext().unregisterReceiver(mReceiverCommunityJoin);
        }
        if (mReceiverCommunityModify != null) {
            getContext().unregisterReceiver(mReceiverCommunityModify);
        }
    }
}
