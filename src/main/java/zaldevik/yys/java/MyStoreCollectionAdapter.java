/*
 * Fills a list of collected sellers, each row with a checkbox whose state lives in the static
 * isSelected map keyed by row position. getView binds the seller's text, its rating and the
 * BitMapClass image at the same index. It then restores the checkbox from the map and attaches a
 * listener that writes user changes back. Checkboxes are made visible only when the adapter was
 * built with isDelete true. Because the map is public and static, other code can read it to learn
 * which positions are chosen.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Seller;
import zaldevik.yys.sbm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyStoreCollectionAdapter extends BaseAdapter {
    Context m_context;
    /**
     * Static, so one map is shared by every instance; its keys are row positions, not seller
     * identities.
     */
    public static HashMap<Integer, Boolean> isSelected= new HashMap<>();   //选择标志
    ArrayList<BitMapClass> m_images=new ArrayList<>();
    List<Seller> m_sellers=new ArrayList<>();
    int m_screenW;          //自适应图片大小
    int m_screenH;
    boolean  m_isDeleted;   //为了实现删除
    /**
     * sellerImages is read at the same position as m_sellers, so it must be at least as long. In
     * this class isDelete is set only here.
     */
    public MyStoreCollectionAdapter(Context applicationContext,ArrayList<BitMapClass> sellerImages,
                                    List<Seller> m_sellers,int m_screenWidth,int m_screenHeigh,boolean isDelete){
        m_context=applicationContext;
        m_images=sellerImages;
        this.m_sellers=m_sellers;
        m_screenW=m_screenWidth;
        m_screenH=m_screenHeigh;
        m_isDeleted=isDelete;
        // Empties the shared map so a new adapter starts with no row selected; any older instance
        // loses its selections too.
        isSelected.clear();
    }
    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        TechHoder techHoder;
        if (convertView==null){
            convertView= LayoutInflater.from(m_context).inflate(R.layout.near_tech_item,null);
            techHoder=new TechHoder();
            techHoder.techImage=(ImageView)convertView.findViewById(R.id.id_tech_image);
            techHoder.techName=(TextView)convertView.findViewById(R.id.id_tech_name);
            techHoder.techRate=(TextView)convertView.findViewById(R.id.id_tech_rate);
            techHoder.techDistance=(TextView)convertView.findViewById(R.id.id_tech_distance);
            techHoder.techPayNum=(TextView)convertView.findViewById(R.id.id_tech_pay_num);
            techHoder.content=(RatingBar)convertView.findViewById(R.id.id_tech_content);
            techHoder.techCheck=(CheckBox)convertView.findViewById(R.id.check);
            convertView.setTag(techHoder);
        }else{
            techHoder=(TechHoder)convertView.getTag();
        }
        //此处是为了解决列表复用引起的显示混乱
        if (isSelected.get(position) == null) isSelected.put(position,false);         //默认未选中
        // The old listener must be detached first. A recycled view still carries the listener for
        // its previous position, and setChecked below would otherwise write this row's state under
        // that old key.
        techHoder.techCheck.setOnCheckedChangeListener(null);
        techHoder.techCheck.setChecked(isSelected.get(position));
        techHoder.techCheck.setTag(position);
        // This only ever turns the checkbox on; when m_isDeleted is false, the view keeps whatever
        // visibility it already had.
        if (m_isDeleted){
            techHoder.techCheck.setVisibility(View.VISIBLE);
        }
        techHoder.content.setRating((float) m_sellers.get(position).getContent_type());
        techHoder.techName.setText(m_sellers.get(position).getSeller_name());
        techHoder.techRate.setText(m_sellers.get(position).getSeller_average_rate());
        techHoder.techPayNum.setText(m_sellers.get(position).getSeller_single_num());
        // The distance is taken as stored on the seller; nothing is computed here.
        techHoder.techDistance.setText(m_sellers.get(position).getSeller_distance());
        // The image is a square whose side is 5/24 of the screen width: 1440 px gives 300 px.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(m_screenW *5/24,m_screenW*5/24);//自适应屏幕需要
        techHoder.techImage.setLayoutParams(parms);
        techHoder.techImage.setImageBitmap(m_images.get(position).getImage());
        techHoder.techImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The listener captures this call's position, so a later tap updates the map entry of the
        // row this view now shows.
        techHoder.techCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {/**
         * 删除部分！
         */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelected.put(position,isChecked);
            }
        });
        return convertView;
    }
    class TechHoder{
        TextView techName;
        TextView techDistance;
        TextView techRate;
        TextView techPayNum;
        RatingBar content;
        ImageView techImage;
        CheckBox  techCheck;
    }
}
