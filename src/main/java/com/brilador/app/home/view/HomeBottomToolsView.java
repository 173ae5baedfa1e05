/*
 * Three-column grid of home tool entries taken from HomeBottomBean. createView sets up the grid
 * layout and the spacing decoration. bindData hides the section for a null or empty list, creates
 * the ToolsAdapter on the first bind and gives it the new list through replaceItems on later
 * binds.
 */
package com.brilador.app.home.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.brilador.app.R;
import com.brilador.app.home.adapter.ToolsAdapter;
import com.brilador.app.home.bean.BaseVO;
import com.brilador.app.home.bean.HomeBottomBean;

import java.util.List;

public class HomeBottomToolsView extends HomeView {

    private RecyclerView recyclerView;
    private ToolsAdapter toolsAdapter;
private List<HomeBottomBean.HomebottomsBean> toolList;
    public HomeBottomToolsView(Context context) {
        super(context);
    }

    @Override
    public void createView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.home_bottom_tools_layout, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_tools_list);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);//设置layoutManager
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,20,true));
    }

    @Override
    public void bindData(BaseVO vo) {
        if (vo instanceof HomeBottomBean) {

            toolList = ((HomeBottomBean) vo).getHomebottoms();
            if (null != toolList) {
                if (toolList.size() == 0) {
                    rootView.setVisibility(View.GONE);
                } else {
                    rootView.setVisibility(View.VISIBLE);
                }
            } else {
                rootView.setVisibility(View.GONE);
            }
            // The adapter is created on the first bind only; afterwards the same adapter receives
            // each new list.
            if (toolsAdapter == null) {
                toolsAdapter = new ToolsAdapter(context, toolList);
                recyclerView.setAdapter(toolsAdapter);

            } else {
                toolsAdapter.replaceItems(toolList);
            }
        }
    }

    /**
     * Splits a fixed pixel spacing across each row so that every gap between columns equals
     * spacing. With includeEdge, the spacing also goes on the outer sides, above the first row and
     * below every item.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With 3 columns and spacing 20, left/right come out as 20/6, 14/13 and 7/20. Each
                // inner gap is 6+14 or 13+7 = 20, because a column's right and the next column's
                // left share the same integer term.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the same numbers give 0/14, 6/7 and 13/0, so inner gaps are still
                // 20 and the outer sides stay bare.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
