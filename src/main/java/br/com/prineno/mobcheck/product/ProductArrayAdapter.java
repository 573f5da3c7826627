/*
 * Renders each Product as a list row inflated from the product row layout, filling in the name,
 * SKU and image. Disabled products appear as faded, non-clickable rows that show a status label
 * instead of the arrow. Each row's cell block is tagged with its adapter position, and
 * getProductIdByView reads that tag back, so a click handler given the cell can find the product
 * id.
 */
package br.com.prineno.mobcheck.product;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class ProductArrayAdapter extends ArrayAdapter<Product> {

    public ProductArrayAdapter(Context context) {
        // The resource id of 0 is never used, because getView is overridden and inflates the row
        // layout itself.
        super(context, 0);
    }

    public static ProductArrayAdapter of(Activity activity) {
        return new ProductArrayAdapter(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a fresh row instead of reusing one.
        return buildView(parent, position);
    }

    private View buildView(ViewGroup parentView, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(parentView.getContext());
        View productView = layoutInflater.inflate(R.layout.li_product, parentView, false);
        Product product = getItem(position);

        // getProductIdByView casts this Integer position back to int. The click handler must
        // therefore receive this same cell block view.
        productView.findViewById(R.id.cell_block).setTag(position);

        ((TextView) productView.findViewById(R.id.product_name_text)).setText(product.getName());
        ((TextView) productView.findViewById(R.id.product_sku_text)).setText(product.getSku());
        ((ImageView) productView.findViewById(R.id.product_image)).setImageBitmap(product.getProductImage());

        // Enabled rows get full opacity, are clickable and show the arrow. Disabled rows get half
        // opacity, hide the arrow and show the status text. Both branches set the same six
        // properties.
        if (product.isEnabled()) {
            productView.findViewById(R.id.cell_block).setClickable(true);
            productView.findViewById(R.id.product_name_text).setAlpha(1);
            productView.findViewById(R.id.product_sku_text).setAlpha(1);
            productView.findViewById(R.id.product_image).setAlpha(1);
            productView.findViewById(R.id.product_arrow).setVisibility(View.VISIBLE);
            productView.findViewById(R.id.product_status_text).setVisibility(View.GONE);
        }
        else {
            productView.findViewById(R.id.cell_block).setClickable(false);
            productView.findViewById(R.id.product_name_text).setAlpha(.5f);
            productView.findViewById(R.id.product_sku_text).setAlpha(.5f);
            productView.findViewById(R.id.product_image).setAlpha(.5f);
            productView.findViewById(R.id.product_arrow).setVisibility(View.GONE);
            productView.findViewById(R.id.product_status_text).setVisibility(View.VISIBLE);
        }
        return productView;
    }

    public Long getProductIdByView(View view) {
        // The view must carry an Integer position tag, such as the cell block tagged in buildView.
        // An untagged view fails when its null tag is unboxed to int.
        return getItem((int) view.getTag()).getId();
    }
}
