/*
 * Binds sellers to rows of an adapter view, showing name, rate, sale count, a rating bar and the
 * distance from a stored location. Rows are inflated once and reused through a holder kept in the
 * view tag. Seller data and images come from two parallel lists indexed by position. Each row
 * shows whatever bitmap its BitMapClass holds at bind time, so images filled in later appear after
 * the next notifyDataSetChanged.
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

public class MyTeachAdapter extends BaseAdapter {

    Context m_context;
    ArrayList<BitMapClass> m_images = new ArrayList<BitMapClass>();
    List<Seller> m_sellers = new ArrayList<Seller>();
    int m_screenW,m_screenH;
    SharedPreferences m_share;
    double m_lat,m_lng,m_distance;

    public MyTeachAdapter(Context applicationContext,
                          ArrayList<BitMapClass> sellerImages, List<Seller> sellers, int screenWidth, int screenHeigh) {
        m_context = applicationContext;
        m_images = sellerImages;
        m_sellers = sellers;
        m_screenW = screenWidth;
        m_screenH = screenHeigh;
        //获得当前经纬度
        m_share = applicationContext.getSharedPreferences("isFirstLogin", Context.MODE_PRIVATE);
        // Location is read as strings from the preferences file, and missing keys fall back to
        // fixed defaults. A stored string that is not a number makes parseDouble throw, which
        // fails construction.
        m_lat = Double.parseDouble(m_share.getString("lat","23.197842"));
        m_lng = Double.parseDouble(m_share.getString("lng","113.265391"));
        System.out.println(m_lat);

    }

    @Override
    public int getCount() {
        // Row count follows m_sellers while getItem and getView index m_images, so m_images needs
        // at least as many entries.
        return m_sellers.size();
    }

    @Override
    public Object getItem(int position) {
        return m_images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TechHoder techHoder;
        // A null convertView means there is no row to reuse, so one is inflated and its subviews
        // are looked up once.
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.near_tech_item,null);
            techHoder = new TechHoder();
            //下面都是赋值
            techHoder.techImage = (ImageView) convertView.findViewById(R.id.id_tech_image);
            techHoder.techName = (TextView) convertView.findViewById(R.id.id_tech_name);
            techHoder.techRate= (TextView) convertView.findViewById(R.id.id_tech_rate);
            techHoder.techDistance = (TextView) convertView.findViewById(R.id.id_tech_distance);
            techHoder.techPayNum = (TextView) convertView.findViewById(R.id.id_tech_pay_num);
            techHoder.content = (RatingBar) convertView.findViewById(R.id.id_tech_content);
            convertView.setTag(techHoder);
        } else {
            techHoder = (TechHoder) convertView.getTag();
        }

        techHoder.content.setRating((float)m_sellers.get(position).getContent_type());
        techHoder.techName.setText(m_sellers.get(position).getSeller_name());
        techHoder.techRate.setText( m_sellers.get(position).getSeller_average_rate());
        techHoder.techPayNum.setText( m_sellers.get(position).getSeller_single_num());
        // m_distance is a field overwritten on each bind; it only carries the value for the row
        // being built.
        m_distance = CountDistance.calDistance(m_lat, m_lng, m_sellers.get(position).getSeller_lat(), m_sellers.get(position).getSeller_lng());
        techHoder.techDistance.setText("距离"+String.valueOf(m_distance)+"公里");
        //设置显示的图片大小
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(m_screenW*5/24, m_screenW*5/24);
        techHoder.techImage.setLayoutParams(parms);
        techHoder.techImage.setImageBitmap(m_images.get(position).getImage());
        techHoder.techImage.setScaleType(ImageView.ScaleType.FIT_XY);

        return convertView;
    }
    class TechHoder {
        TextView techName,techRate,techDistance,techPayNum;
        ImageView techImage;
        RatingBar content;
    }
}
