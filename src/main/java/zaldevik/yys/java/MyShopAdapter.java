/*
 * Fills a list with nearby shop rows, one per seller, pairing each seller with the BitMapClass at
 * the same index in m_images. The constructor reads a saved latitude and longitude from shared
 * preferences, and getView uses them to compute and show each seller's distance. getItem hands out
 * the BitMapClass holders so MyShopDownImageTask can fill in downloaded bitmaps and then ask for a
 * redraw.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Seller;
import zaldevik.yys.sbm.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/***
 * 处理店铺数据适配器
 * ****/
public class MyShopAdapter extends BaseAdapter{
    Context m_context;
    ArrayList<BitMapClass> m_images=new ArrayList<>();
    int m_screenW;          //自适应图片大小
    int m_screenH;
    List<Seller> m_sellers=new ArrayList<>();
    SharedPreferences m_share;
    double m_lat;
    double m_lng;
    /**
     * A scratch value rewritten by each getView call; it holds the distance of the last row bound.
     */
    double m_distance;
    public MyShopAdapter(Context applicationContext,ArrayList<BitMapClass> m_shop_images,List<Seller> m_sellers_shop,int m_screenWidth,int m_screenHeigh){
        m_context=applicationContext;
        m_images=m_shop_images;
        m_screenH=m_screenHeigh;
        m_screenW=m_screenWidth;
        m_sellers=m_sellers_shop;
        m_share=m_context.getSharedPreferences("isFirstLogin", m_context.MODE_PRIVATE);
        // Missing keys fall back to the fixed default strings. A stored value that is not a number
        // makes parseDouble throw NumberFormatException, so construction fails.
        m_lat=Double.parseDouble(m_share.getString("lat","23.197842"));       //取出来自定义的信息
        m_lng=Double.parseDouble(m_share.getString("lng","113.265391"));
    }
    @Override
    public int getCount() {
        return m_sellers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the image holder, not the seller; MyShopDownImageTask casts it and sets its
        // bitmap.
        return m_images.get(position);         //此时返回bitmap;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopHoder shopHoder;
        if (convertView==null){
            convertView= LayoutInflater.from(m_context).inflate(R.layout.near_shop_item,null);
            shopHoder=new ShopHoder();
            shopHoder.shopImage=(ImageView)convertView.findViewById(R.id.id_shop_image);
            shopHoder.shopName=(TextView)convertView.findViewById(R.id.id_shop_name);
            shopHoder.shopRate=(TextView)convertView.findViewById(R.id.id_shop_rate);
            shopHoder.shopDistance=(TextView)convertView.findViewById(R.id.id_shop_distance);
            shopHoder.content=(RatingBar)convertView.findViewById(R.id.id_shop_bar);
            shopHoder.shopPayNum=(TextView)convertView.findViewById(R.id.id_shop_single_num);
            convertView.setTag(shopHoder);
        }else{
            shopHoder=(ShopHoder)convertView.getTag();
        }
        shopHoder.shopName.setText(m_sellers.get(position).getSeller_name());
        shopHoder.shopRate.setText(m_sellers.get(position).getSeller_average_rate());
        shopHoder.content.setRating((float) m_sellers.get(position).getContent_type());
        // The distance runs from the saved position to the seller's coordinates and is printed in
        // full through String.valueOf, e.g. 2.5 becomes 距离2.5公里.
        m_distance= CountDistance.calDistance(m_lat, m_lng,
                m_sellers.get(position).getSeller_lat(),
                m_sellers.get(position).getSeller_lng());
                shopHoder.shopDistance.setText("距离"+String.valueOf(m_distance)+"公里");
        shopHoder.shopPayNum.setText(m_sellers.get(position).getSeller_single_num());
        // The image is a square whose side is 5/24 of the screen width, e.g. 720 px gives 150 px.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(m_screenW * 5 / 24,m_screenW * 5 / 24);   //自适应屏幕
        shopHoder.shopImage.setLayoutParams(parms);
        // m_images must be at least as long as m_sellers. The holder's current bitmap is shown,
        // and a later notifyDataSetChanged rebinds the row once a download sets it.
        shopHoder.shopImage.setImageBitmap(m_images.get(position).getImage());
        shopHoder.shopImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }
    class ShopHoder{
        TextView shopName;
        TextView shopDistance;
        TextView shopRate;
        TextView shopPayNum;
        RatingBar content;
        ImageView  shopImage;
    }
}
