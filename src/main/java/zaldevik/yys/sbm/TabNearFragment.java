/*
 * Shows a map tab with the device's position, markers for every seller fetched from the server,
 * and a name search that recentres the map on the first match. onCreateView sizes the seller
 * panel, builds a bitmap cache, configures location updates and wires the buttons, then starts a
 * background load of all sellers. That load replaces m_sellers and posts a message with what 1 to
 * m_handler, so addStoreMarter draws markers on the handler's thread. LocationListener keeps
 * m_current_lant and m_cuurent_long current; the locate button and the panel's distance text read
 * them. Tapping a marker shows an info window and the panel, whose button opens a detail screen
 * chosen by seller type; tapping elsewhere on the map hides both.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.CountDistance;
import zaldevik.yys.java.DownSellerImageTask;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Seller;
import zaldevik.yys.socket.HttpUtils;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//附近的Fragment
public class TabNearFragment extends Fragment {


    /**
     * Coordinates of the latest search hit, written by the search thread in getSeller.
     */
    Double lat;
    Double lng;
    View m_view;
    MapView m_mapview;
    /**
     * Mode passed into every MyLocationConfiguration the listener builds; nothing here changes it
     * from NORMAL.
     */
    MyLocationConfiguration.LocationMode m_current_mode = MyLocationConfiguration.LocationMode.NORMAL;
    BaiduMap m_map;
    LocationClient m_location_client;
    LocationListener m_location_listener;
    /**
     * Direction given with each location fix; nothing in this class assigns it, so it keeps the
     * int default 0.
     */
    int m_xdirect;
    float m_current_accracy;
    /**
     * Stays true until the first fix arrives, so only that fix moves the camera to the user.
     */
    boolean m_first_location = true;
    /**
     * Last device latitude and longitude from LocationListener; both read 0.0 until the first fix.
     */
    double m_current_lant;
    double m_cuurent_long;
    /**
     * Screen size in pixels, set in onCreateView; used for the panel height and passed to each
     * image download task.
     */
    int m_screenW;
    int m_screenH;
    /**
     * The load callback replaces this list outright instead of adding to it.
     */
    List<Seller> m_sellers = new ArrayList<Seller>();
    /**
     * Bitmap cache shared by all DownSellerImageTask instances; its budget is counted in bytes
     * through the sizeOf override.
     */
    LruCache m_Lrucache;

    /**
     * Built with no Looper argument, so it belongs to the thread that creates the fragment; what 1
     * means m_sellers is ready to draw, and any other value (the search sends 2) means no seller
     * matched.
     */
    Handler m_handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                addStoreMarter(m_sellers);
            }else{
                Toast.makeText(getActivity(),"没有搜索到相关店铺",Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        m_view=inflater.inflate(R.layout.near_fragment,container,false);
        m_mapview=(MapView)m_view.findViewById(R.id.id_mapview);
        storeLayout=(RelativeLayout)m_view.findViewById(R.id.id_store_information);
        m_map=m_mapview.getMap();
        // Starts at zoom 15 before any location or seller data is known.
        MapStatusUpdate currentStatus= MapStatusUpdateFactory.zoomTo(15.0f);
        m_map.setMapStatus(currentStatus);

        //获取屏幕分辨率的宽高等信息
        DisplayMetrics dis=new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dis);
        m_screenW=dis.widthPixels;
        m_screenH=dis.heightPixels;

        //将点击商家后会出现的relativeLayout的宽高赋值
        RelativeLayout.LayoutParams parms=new RelativeLayout.LayoutParams(m_screenW,(5*m_screenW)/24);
        storeLayout.setLayoutParams(parms);

       // The cache gets one sixteenth of the maximum heap in bytes, e.g. a 256 MB heap gives a 16
       // MB budget.
       int maxMemory= (int)Runtime.getRuntime().maxMemory();

        int cache_size=maxMemory/16;
        System.out.println("内存大小");
        System.out.println(cache_size);
       m_Lrucache=new LruCache<String,Bitmap>(cache_size){

           @Override
           protected int sizeOf(String key, Bitmap bitmap) {
               // Size is the bitmap's pixel bytes, matching the byte budget: a 100x100 ARGB_8888
               // bitmap has 400 row bytes, so 400*100 = 40,000.
               return bitmap.getRowBytes()*bitmap.getHeight();
           }
       };

        // initLocation must come before onStart, which starts m_location_client; initView assigns
        // m_search_edit, which getSeller reads.
        initLocation();
        initView();
        initData();
        return m_view;
    }
    //加载所有商家的店铺信息
    private void initData() {

        // The server call runs off the UI thread; the success callback only parses and posts to
        // m_handler, leaving map work to addStoreMarter.
        Thread thread=new Thread(){
            @Override
            public void run() {
                super.run();
                //加载店铺信息
                String path= UrlManage.getUrlServices("/getAllSellers");
                Socket.get(path, new JsonHttpResponseHandler(){
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        System.out.println(response);
                        // JsonTools turns the response into Seller objects, then message what 1
                        // triggers marker drawing.
                        m_sellers=JsonTools.getAllSellers(response);
                        Message msg=m_handler.obtainMessage();
                        msg.what=1;
                        m_handler.sendMessage(msg);


                    }
                });
            }
        };
        thread.start();
    }

    //所有初始化按钮的初始化
    private void initView() {
        ImageButton locationButton=(ImageButton)m_view.findViewById(R.id.id_current_location);
        // Alpha 0 makes the button backgrounds fully transparent.
        locationButton.getBackground().setAlpha(0);
        ImageButton searchButton=(ImageButton)m_view.findViewById(R.id.id_btn_search);
        searchButton.getBackground().setAlpha(0);
        m_search_edit=(EditText)m_view.findViewById(R.id.editext);
        //当前按钮的点击事件
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Thread thread=new Thread(){
                    @Override
                    public void run() {

                        // Centres on the last fix; before any fix this is latitude 0, longitude 0.
                        LatLng latlng=new LatLng(m_current_lant, m_cuurent_long);
                        MapStatusUpdate update=MapStatusUpdateFactory.newLatLng(latlng);
                        m_map.setMapStatus(update);
                    }
                };
                thread.start();
            }
        });
        //搜索按钮的点击事件
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getSeller();
            }
        });
    }
   //从服务器查找商家并在地图中显示出来
    protected void getSeller() {
        Thread thread=new Thread(){
            @Override
            public void run() {
                // Search text is read inside the thread at the moment the thread runs.
                String sellerName=m_search_edit.getEditableText().toString();

                try {
                    // The name is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
                    // in the query string; HttpUtils fetches the body synchronously on this
                    // thread.
                    String path=UrlManage.getUrlServices("/selectSellerByName?sellerName="+URLEncoder.encode(sellerName,"utf-8"));
                    String responseText=HttpUtils.getJsonContent(path);
                    System.out.println(responseText);
                    try {
                        JSONArray jsonArray=new JSONArray(responseText);
                        // An empty array posts what 2, which shows the "no shop found" toast;
                        // otherwise only the first element is used.
                        if(jsonArray.length()<=0){
                            Message msg=m_handler.obtainMessage();
                            msg.what=2;
                            m_handler.sendMessage(msg);
                        }else{
                        JSONObject json=jsonArray.getJSONObject(0);
                         lat=json.getDouble("seller_lat");
                          lng=json.getDouble("seller_lng");
                            LatLng latlng=new LatLng(lat,lng);
                            MapStatusUpdate update=MapStatusUpdateFactory.newLatLng(latlng);
                            m_map.setMapStatus(update);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                super.run();
            }
        };
        thread.start();

    }

    EditText m_search_edit;
    //定位功能的初始化
    private void initLocation(){
        // Fixes are requested with GPS on, in bd09ll latitude/longitude, every 1000 ms; the client
        // is only configured here, and onStart starts it.
        m_location_client=new LocationClient(getActivity());
        m_location_listener=new LocationListener();
        m_location_client.registerLocationListener(m_location_listener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        m_location_client.setLocOption(option);
    }
    @Override
    public void onDestroy() {
        // m_mapview is cleared after destruction; LocationListener checks it for null and drops
        // fixes that arrive later.
        m_mapview.onDestroy();
        m_mapview=null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
    m_mapview.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        m_mapview.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        // Turns on the my-location layer and starts the client only if it is not already running;
        // onStop reverses both.
        m_map.setMyLocationEnabled(true);
        if(!m_location_client.isStarted()){
            m_location_client.start();
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        m_map.setMyLocationEnabled(false);
        m_location_client.stop();
        super.onStop();
    }


    /**
     * Each seller gets a marker with the shared shop icon at zIndex 5, carrying the Seller in a
     * Bundle under "store" for the marker click handler; the camera then moves to the last
     * seller's position at zoom 7 and both map listeners are installed.
     */
    public void addStoreMarter(List<Seller> stores){
        LatLng latlng=null;
        BitmapDescriptor store_marker= BitmapDescriptorFactory.fromResource(R.drawable.tile_shop);

        for(Seller store:stores){
            System.out.println(store.getSeller_lat());
            latlng=new LatLng(store.getSeller_lat(),store.getSeller_lng());
            OverlayOptions options=new MarkerOptions().position(latlng).icon(store_marker).zIndex(5);
            Marker marker=(Marker)m_map.addOverlay(options);
            Bundle bundle=new Bundle();
            // putSerializable only accepts a Serializable, so Seller must implement it for this to
            // compile.
            bundle.putSerializable("store",store);
            marker.setExtraInfo(bundle);
        }

        MapStatusUpdate update=MapStatusUpdateFactory.newLatLngZoom(latlng, 7.0f);
        m_map.setMapStatus(update);
        initMarkerListence();
        initMapClickListener();
    }

    //点击地图其他位置时执行
    private void initMapClickListener() {
        m_map.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves point-of-interest taps unconsumed.
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                // Any tap on bare map closes both the info window and the seller panel.
                m_map.hideInfoWindow();
                storeLayout.setVisibility(View.GONE);
            }
        });


    }

    RelativeLayout storeLayout;

    //点击标记时执行的
    private void initMarkerListence() {
        m_map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
              // Reads back the Seller attached under "store" in addStoreMarter.
              Seller store=(Seller)marker.getExtraInfo().get("store");


                TextView storeName=new TextView(getActivity());
                storeName.setBackgroundResource(R.drawable.img_store_bg);
                storeName.setPadding(20,20,20,30);
                storeName.setText(store.getSeller_name());
                LatLng latLng=marker.getPosition();
                // The marker position is converted to a screen point and back, and the info window
                // is anchored there with a y offset of 0.
                Point point=m_map.getProjection().toScreenLocation(latLng);
                LatLng storeLatLng=m_map.getProjection().fromScreenLocation(point);
                InfoWindow infoWindow=new InfoWindow(storeName,storeLatLng,0);
                m_map.showInfoWindow(infoWindow);
               storeLayout.setVisibility(View.VISIBLE);
                initRativeLayout(storeLayout,store);

                // Returning true marks the tap as handled by this listener.
                return true;
            }
        });
    }


    //初始化商家信息框里面的内容
    private void initRativeLayout(RelativeLayout layout,final Seller store){

        // The panel's child views are looked up once and kept in a StoreHoder stored as the
        // layout's tag; later calls reuse it.
        StoreHoder storeHoder=null;
        if(layout.getTag()==null){
            storeHoder=new StoreHoder();
            storeHoder.imageView=(ImageView)layout.findViewById(R.id.id_store_image);
            storeHoder.storeName=(TextView)layout.findViewById(R.id.id_store_name);
            storeHoder.storeDistance=(TextView)layout.findViewById(R.id.id_store_distance);
            storeHoder.orderButton=(Button)layout.findViewById(R.id.id_order_button);
            layout.setTag(storeHoder);
        }else{
            storeHoder=(StoreHoder)layout.getTag();
        }

        // Resets to the placeholder so the previous seller's image does not stay visible while the
        // new one loads.
        storeHoder.imageView.setImageResource(R.drawable.img_shop_bg);
        final ImageView imageView=storeHoder.imageView;
        // Distance is from the last known fix; String.valueOf prints the full unrounded double.
        double distance= CountDistance.calDistance(m_current_lant, m_cuurent_long, store.getSeller_lat(), store.getSeller_lng());
        storeHoder.storeDistance.setText("距离"+String.valueOf(distance)+"公里");
        storeHoder.storeName.setText(store.getSeller_name());
        // The task gets the image URL, target view, screen size and shared cache; no other call is
        // made on it here.
        new DownSellerImageTask(store.getSeller_image(), storeHoder.imageView,getActivity(),1,m_screenW,m_screenH,m_Lrucache);
       // A new listener replaces the old one each time, so the button always acts on the seller
       // last tapped.
       storeHoder.orderButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Type 1 opens TeachDetail with teach_* extras; any other type opens StoreDetail
               // with store_* extras and a copy of the shown image.
               if(store.getSeller_type()==1){
                   Intent intent = new Intent();
                   intent.setClass(getActivity(), TeachDetail.class);
                   imageView.setDrawingCacheEnabled(true);
                   Bitmap bit = imageView.getDrawingCache();
                   bit.copy(bit.getConfig(), true);
                   imageView.setDrawingCacheEnabled(false);
                   intent.putExtra("teach_name", store.getSeller_name());
                   intent.putExtra("teach_content", store.getContent_type());
                   intent.putExtra("teach_image", store.getSeller_image());
                   intent.putExtra("teach_profile", store.getSeller_profile());
                   intent.putExtra("teach_id", store.getSeller_id());
                   getActivity().startActivity(intent);
               }else {
                   //跳转商家详情页面
                   Intent intent = new Intent();
                   intent.setClass(getActivity(), StoreDetail.class);
                   imageView.setDrawingCacheEnabled(true);
                   Bitmap bit = imageView.getDrawingCache();
                   // The drawing-cache bitmap belongs to the view, so a separate mutable copy is
                   // made before the cache is turned off and passed as the "bitmap" extra.
                   Bitmap bitmapCopy = bit.copy(bit.getConfig(), true);
                   imageView.setDrawingCacheEnabled(false);
                   intent.putExtra("bitmap", bitmapCopy);
                   intent.putExtra("store_name", store.getSeller_name());
                   intent.putExtra("store_image_url", store.getSeller_image());
                   intent.putExtra("content_num", store.getContent_type());
                   intent.putExtra("store_profile", store.getSeller_profile());
                   intent.putExtra("seller_id", store.getSeller_id());
                   intent.putExtra("seller_address", store.getSeller_address());
                   getActivity().startActivity(intent);
               }

           }
       });

    }

    //定位监听器
    class LocationListener implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdlocation) {
            // Ignores null fixes and any fix arriving after onDestroy set m_mapview to null.
            if(bdlocation==null||m_mapview==null){
                return;
            }
            MyLocationData location_data=new MyLocationData.Builder().
                    accuracy(bdlocation.getRadius()).direction(m_xdirect).
                    latitude(bdlocation.getLatitude()).longitude(bdlocation.getLongitude()).build();

            // Stores the accuracy radius and coordinates that the locate button and distance text
            // read later.
            m_current_accracy=bdlocation.getRadius();
            m_map.setMyLocationData(location_data);
            m_current_lant=bdlocation.getLatitude();
            m_cuurent_long=bdlocation.getLongitude();
            System.out.println(m_current_lant);
            System.out.println(m_cuurent_long);
            BitmapDescriptor  current_marker=BitmapDescriptorFactory.fromResource(R.drawable.tile_current);
            // The configuration is rebuilt on every fix with the tile_current icon and direction
            // display enabled.
            MyLocationConfiguration cfg=new MyLocationConfiguration(m_current_mode,true,current_marker);
            m_map.setMyLocationConfigeration(cfg);
            if(m_first_location){
                m_first_location=false;
                // Only the first fix animates the camera, to zoom 7; later fixes move just the
                // location dot.
                MapStatusUpdate update= MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdlocation.getLatitude(),bdlocation.getLongitude()),7.0f);
                m_map.animateMapStatus(update);
            }
        }
    }

    /**
     * Holds the panel's image, name, distance and order button views so initRativeLayout does not
     * search for them on every tap.
     */
    class StoreHoder{
        ImageView imageView;
        TextView storeName;
        TextView storeDistance;
        Button orderButton;
    }
}
