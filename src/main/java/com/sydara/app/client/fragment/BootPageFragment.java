/*
 * Shows one of three full-screen boot images, chosen by the INTENT_ID argument that is read when
 * the layout is requested.
 */
package com.sydara.app.client.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.sydara.app.client.R;

public class BootPageFragment extends BaseFragment {
    private int mPosition = 0;
    private ImageView mImg;

    @Override
    public int setLayoutId() {
        // getArguments must be non-null. A missing INTENT_ID reads as 0, which selects the first
        // image.
        mPosition = getArguments().getInt("INTENT_ID");
        return R.layout.fragment_bootpage;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImg = (ImageView) view.findViewById(R.id.img);
        // Positions other than 0, 1 and 2 keep whatever image the layout gives.
        switch (mPosition) {
            case 0:
                mImg.setImageResource(R.mipmap.bg_boot_page1);
                break;
            case 1:
                mImg.setImageResource(R.mipmap.bg_boot_page2);
                break;
            case 2:
                mImg.setImageResource(R.mipmap.bg_boot_page3);
                break;
        }
    }
}
