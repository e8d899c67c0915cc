/*
 * Shows a tappable list of provinces that expand to their cities and returns the chosen province
 * and city to the calling activity. A built-in JSON string is parsed once with fastjson into
 * mResultList, and the adapter renders straight from that object. Tapping a province header flips
 * its isSpread flag and redraws the list. Tapping a city builds the result from the two tags
 * stored on that city's view, sets it as the activity result and closes the screen.
 */
package com.norrevex.mantouandroid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrevex.mantouandroid.R;
import com.norrevex.mantouandroid.View.MTTopBarView;
import com.norrevex.mantouandroid.bean.MTProvinces;
import com.norrevex.mantouandroid.config.MTConsts;

public class MTSelectCityActivity extends MTBaseListActivity implements MTTopBarView.OnTopBarClickListener
        , View.OnClickListener {

    /**
     * Looked up in initView and given its adapter in initData, so initView has to run first or
     * setAdapter would be called on null.
     */
    private ListView mLvListView;

    /**
     * Each entry of the "data" array has a "name" and a "cities" array, matching the MTProvinces
     * shape that initData parses it into.
     */
    final private String mCities = "{    \"data\": [{\"name\":\"北京\", \"cities\": [\"西城\", \"东城\", \"崇文\", \"宣武\", \"朝阳\", \"海淀\", \"丰台\", \"石景山\", \"门头沟\", \"房山\", \"通州\", \"顺义\", \"大兴\", \"昌平\", \"平谷\", \"怀柔\", \"密云\", \"延庆\"] },\n" +
            "          { \"name\": \"天津\", \"cities\": [\"和平\", \"河东\", \"河西\", \"南开\", \"河北\", \"红桥\", \"塘沽\", \"汉沽\", \"大港\", \"东丽\", \"西青\", \"北辰\", \"津南\", \"武清\", \"宝坻\", \"静海\", \"宁河\", \"蓟县\", \"开发区\"] },\n" +
            "          { \"name\": \"河北\", \"cities\": [\"石家庄\", \"秦皇岛\", \"廊坊\", \"保定\", \"邯郸\", \"唐山\", \"邢台\", \"衡水\", \"张家口\", \"承德\", \"沧州\", \"衡水\"] },\n" +
            "          { \"name\": \"山西\", \"cities\": [\"太原\", \"大同\", \"长治\", \"晋中\", \"阳泉\", \"朔州\", \"运城\", \"临汾\"] },\n" +
            "          { \"name\": \"内蒙古\", \"cities\": [\"呼和浩特\", \"赤峰\", \"通辽\", \"锡林郭勒\", \"兴安\"] },\n" +
            "          { \"name\": \"辽宁\", \"cities\": [\"大连\", \"沈阳\", \"鞍山\", \"抚顺\", \"营口\", \"锦州\", \"丹东\", \"朝阳\", \"辽阳\", \"阜新\", \"铁岭\", \"盘锦\", \"本溪\", \"葫芦岛\"] },\n" +
            "          { \"name\": \"吉林\", \"cities\": [\"长春\", \"吉林\", \"四平\", \"辽源\", \"通化\", \"延吉\", \"白城\", \"辽源\", \"松原\", \"临江\", \"珲春\"] },\n" +
            "          { \"name\": \"黑龙江\", \"cities\": [\"哈尔滨\", \"齐齐哈尔\", \"大庆\", \"牡丹江\", \"鹤岗\", \"佳木斯\", \"绥化\"] },\n" +
            "          { \"name\": \"上海\", \"cities\": [\"浦东\", \"杨浦\", \"徐汇\", \"静安\", \"卢湾\", \"黄浦\", \"普陀\", \"闸北\", \"虹口\", \"长宁\", \"宝山\", \"闵行\", \"嘉定\", \"金山\", \"松江\", \"青浦\", \"崇明\", \"奉贤\", \"南汇\"] },\n" +
            "          { \"name\": \"江苏\", \"cities\": [\"南京\", \"苏州\", \"无锡\", \"常州\", \"扬州\", \"徐州\", \"南通\", \"镇江\", \"泰州\", \"淮安\", \"连云港\", \"宿迁\", \"盐城\", \"淮阴\", \"沐阳\", \"张家港\"] },\n" +
            "          { \"name\": \"浙江\", \"cities\": [\"杭州\", \"金华\", \"宁波\", \"温州\", \"嘉兴\", \"绍兴\", \"丽水\", \"湖州\", \"台州\", \"舟山\", \"衢州\"] },\n" +
            "          { \"name\": \"安徽\", \"cities\": [\"合肥\", \"马鞍山\", \"蚌埠\", \"黄山\", \"芜湖\", \"淮南\", \"铜陵\", \"阜阳\", \"宣城\", \"安庆\"] },\n" +
            "          { \"name\": \"福建\", \"cities\": [\"福州\", \"厦门\", \"泉州\", \"漳州\", \"南平\", \"龙岩\", \"莆田\", \"三明\", \"宁德\"] },\n" +
            "          { \"name\": \"江西\", \"cities\": [\"南昌\", \"景德镇\", \"上饶\", \"萍乡\", \"九江\", \"吉安\", \"宜春\", \"鹰潭\", \"新余\", \"赣州\"] },\n" +
            "          { \"name\": \"山东\", \"cities\": [\"青岛\", \"济南\", \"淄博\", \"烟台\", \"泰安\", \"临沂\", \"日照\", \"德州\", \"威海\", \"东营\", \"荷泽\", \"济宁\", \"潍坊\", \"枣庄\", \"聊城\"] },\n" +
            "          { \"name\": \"河南\", \"cities\": [\"郑州\", \"洛阳\", \"开封\", \"平顶山\", \"濮阳\", \"安阳\", \"许昌\", \"南阳\", \"信阳\", \"周口\", \"新乡\", \"焦作\", \"三门峡\", \"商丘\"] },\n" +
            "          { \"name\": \"湖北\", \"cities\": [\"武汉\", \"襄樊\", \"孝感\", \"十堰\", \"荆州\", \"黄石\", \"宜昌\", \"黄冈\", \"恩施\", \"鄂州\", \"江汉\", \"随枣\", \"荆沙\", \"咸宁\"] },\n" +
            "          { \"name\": \"湖南\", \"cities\": [\"长沙\", \"湘潭\", \"岳阳\", \"株洲\", \"怀化\", \"永州\", \"益阳\", \"张家界\", \"常德\", \"衡阳\", \"湘西\", \"邵阳\", \"娄底\", \"郴州\"] },\n" +
            "          { \"name\": \"广东\", \"cities\": [\"广州\", \"深圳\", \"东莞\", \"佛山\", \"珠海\", \"汕头\", \"韶关\", \"江门\", \"梅州\", \"揭阳\", \"中山\", \"河源\", \"惠州\", \"茂名\", \"湛江\", \"阳江\", \"潮州\", \"云浮\", \"汕尾\", \"潮阳\", \"肇庆\", \"顺德\", \"清远\"] },\n" +
            "          { \"name\": \"广西\", \"cities\": [\"南宁\", \"桂林\", \"柳州\", \"梧州\", \"来宾\", \"贵港\", \"玉林\", \"贺州\"] },\n" +
            "          { \"name\": \"海南\", \"cities\": [\"海口\", \"三亚\"] },\n" +
            "          { \"name\": \"重庆\", \"cities\": [\"渝中\", \"大渡口\", \"江北\", \"沙坪坝\", \"九龙坡\", \"南岸\", \"北碚\", \"万盛\", \"双桥\", \"渝北\", \"巴南\", \"万州\", \"涪陵\", \"黔江\", \"长寿\"] },\n" +
            "          { \"name\": \"四川\", \"cities\": [\"成都\", \"达州\", \"南充\", \"乐山\", \"绵阳\", \"德阳\", \"内江\", \"遂宁\", \"宜宾\", \"巴中\", \"自贡\", \"康定\", \"攀枝花\"] },\n" +
            "          { \"name\": \"贵州\", \"cities\": [\"贵阳\", \"遵义\", \"安顺\", \"黔西南\", \"都匀\"] },\n" +
            "          { \"name\": \"云南\", \"cities\": [\"昆明\", \"丽江\", \"昭通\", \"玉溪\", \"临沧\", \"文山\", \"红河\", \"楚雄\", \"大理\"] },\n" +
            "          { \"name\": \"西藏\", \"cities\": [\"拉萨\", \"林芝\", \"日喀则\", \"昌都\"] },\n" +
            "          { \"name\": \"陕西\", \"cities\": [\"西安\", \"咸阳\", \"延安\", \"汉中\", \"榆林\", \"商南\", \"略阳\", \"宜君\", \"麟游\", \"白河\"] },\n" +
            "          { \"name\": \"甘肃\", \"cities\": [\"兰州\", \"金昌\", \"天水\", \"武威\", \"张掖\", \"平凉\", \"酒泉\"] },\n" +
            "          { \"name\": \"青海\", \"cities\": [\"黄南\", \"海南\", \"西宁\", \"海东\", \"海西\", \"海北\", \"果洛\", \"玉树\"] },\n" +
            "          { \"name\": \"宁夏\", \"cities\": [\"银川\", \"吴忠\"] },\n" +
            "          { \"name\": \"新疆\", \"cities\": [\"乌鲁木齐\", \"哈密\", \"喀什\", \"巴音郭楞\", \"昌吉\", \"伊犁\", \"阿勒泰\", \"克拉玛依\", \"博尔塔拉\"] },\n" +
            "          { \"name\": \"香港\", \"cities\": [\"中西区\", \"湾仔区\", \"东区\", \"南区\", \"九龙-油尖旺区\", \"九龙-深水埗区\", \"九龙-九龙城区\", \"九龙-黄大仙区\", \"九龙-观塘区\", \"新界-北区\", \"新界-大埔区\", \"新界-沙田区\", \"新界-西贡区\", \"新界-荃湾区\", \"新界-屯门区\", \"新界-元朗区\", \"新界-葵青区\", \"新界-离岛区\"] },\n" +
            "          { \"name\": \"澳门\", \"cities\": [\"花地玛堂区\", \"圣安多尼堂区\", \"大堂区\", \"望德堂区\", \"风顺堂区\", \"嘉模堂区\", \"圣方济各堂区\", \"路氹城\"]}]}";
    /**
     * Holds the list the adapter renders; each entry's isSpread flag is the only per-row UI state,
     * and it persists across view recycling because it lives here and not in the views.
     */
    public MTProvinces mResultList;
    /**
     * Pixel size from dimen margin10, read once in initData and reused for every city row's
     * padding.
     */
    public int mItemPadding;

    @Override
    protected void initView() {
        initBasicView();
        mLvListView = (ListView) findViewById(R.id.lvListView);
        mTopBarView.showBackBtn();
        mTopBarView.setTitle(getString(R.string.select_city));
        mTopBarView.setTopBarClickListener(this);
    }

    /**
     * Order matters: the layout must be set before initView looks up views, and initView must
     * finish before initData attaches the adapter to mLvListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initView();
        initData();
    }

    @Override
    protected void clearResultList() {

    }

    @Override
    public void onTopBarClick(int id) {
        // Only the back button is handled; any other top-bar id is ignored.
        switch (id) {
            case R.id.btn_topbar_back:
                finish();
                break;
        }
    }

    private void initData() {
        mResultList = JSON.parseObject(mCities, MTProvinces.class);

        // getDimensionPixelOffset truncates the dimension to whole pixels.
        mItemPadding = getResources().getDimensionPixelOffset(R.dimen.margin10);
        // mAdapter comes from the base class, so assigning it here lets onClick call
        // notifyDataSetChanged on it later.
        mAdapter = new MTProvicesAdapter();
        mLvListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
    // Declared before the switch so the tvItemText case can use it; the city case reads its tags
    // directly instead.
    int position;
        switch (v.getId()){

            // City rows carry two tags set in getView: the unkeyed tag is the province position
            // and the R.id.index tag is the city's index within that province.
            case R.id.textViewItem:
                Intent intent = new Intent();
                MTProvinces.MTCity tCity = mResultList.data.get((int)v.getTag());
                // Province and city names are joined with no separator; for example, tags 0 and 4
                // give "北京" + "朝阳" = "北京朝阳".
                String result = tCity.name+tCity.cities.get((int)v.getTag(R.id.index));
                intent.putExtra(MTConsts.CODE_RESULT,result);//province name + city name
                setResult(RESULT_OK ,intent);
                finish();
                break;

            // Header tag is the row position set in getView, so the toggle changes the matching
            // entry in mResultList.
            case R.id.tvItemText:
                position = (int) v.getTag();
                mResultList.data.get(position).isSpread = !mResultList.data.get(position).isSpread;
                // Redraws the list; getView then shows or hides that province's city rows based on
                // the new flag.
                mAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Called only for a freshly inflated row, so the click listener is attached once per row view
     * rather than on every bind.
     */
    private void initItemView(View view,ViewHolder vh){
        vh.tvItemText = (TextView) view.findViewById(R.id.tvItemText);
        vh.tvItemText.setOnClickListener(this);
        vh.layoutCities = (LinearLayout) view.findViewById(R.id.layoutCities);

    }
    /**
     * Reads mResultList directly, so the list's size and order are exactly those of the parsed
     * data array.
     */
    private class MTProvicesAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mResultList.data.size();
        }

        @Override
        public Object getItem(int i) {
            return mResultList.data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id, since the list is never reordered.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            MTProvinces.MTCity tCity = mResultList.data.get(position);
            if(view == null){
                view = View.inflate(MTSelectCityActivity.this, R.layout.item_provinces,null);
                vh = new ViewHolder();
                initItemView(view,vh);
                view.setTag(vh);
            }
            // Read back from the tag in both branches, so a new view and a recycled view are
            // handled the same way from here on.
            vh = (ViewHolder) view.getTag();
            vh.tvItemText.setText(tCity.name);
            // Must be reset on every bind because a recycled header still carries its old
            // position.
            vh.tvItemText.setTag(position);
            if(tCity.isSpread){//展开了
                vh.layoutCities.setVisibility(View.VISIBLE);
                // Clears city rows from a previous bind of this recycled view, which would
                // otherwise pile up as duplicates.
                vh.layoutCities.removeAllViews();
                TextView tvCitiesText;
                int size = tCity.cities.size();
                for(int i = 0; i<size; i++){
                    tvCitiesText = new TextView(MTSelectCityActivity.this);
                    // Indents the city three times the base padding on the left, with the base
                    // padding above and below and none on the right.
                    tvCitiesText.setPadding(3*mItemPadding,mItemPadding,0,mItemPadding);
                    // The float overload of setTextSize uses scaled pixels (sp).
                    tvCitiesText.setTextSize(15F);
                    // A keyed tag is stored separately from the unkeyed tag set below, so both the
                    // city index and the province position stay on the view.
                    tvCitiesText.setTag(R.id.index,i);
                    tvCitiesText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.color9));
                    tvCitiesText.setTag(position);
                    tvCitiesText.setId(R.id.textViewItem);
                    tvCitiesText.setText(tCity.cities.get(i));
                    tvCitiesText.setOnClickListener(MTSelectCityActivity.this);
                    vh.layoutCities.addView(tvCitiesText);
                }
            }else{
                // Collapsing only hides the container; its old children are cleared the next time
                // the row is expanded.
                vh.layoutCities.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches the two child views of an item_provinces row so getView does not look them up on
     * every bind.
     */
    class ViewHolder{
        TextView tvItemText;
        LinearLayout layoutCities;
    }
}
