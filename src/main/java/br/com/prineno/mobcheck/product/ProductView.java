/*
 * Wraps an inflated product row and switches it between three states: a missing-product
 * placeholder, a select-model prompt, and an existing product's details. The two "Or" methods pick
 * between a state and the product details depending on whether the product is null. The arrow is
 * toggled separately, except that showPlaceholderOrProduct always hides it.
 */
package br.com.prineno.mobcheck.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.prineno.mobcheck.R;

public class ProductView {

    private final View view;

    private ProductView(View view) {
        this.view = view;
    }

    public static ProductView of(View view) {
        return new ProductView(view);
    }

    public void showPlaceholderProduct() {
        // Hides the status and SKU views and clears the SKU text, so a product shown earlier
        // leaves nothing behind.
        view.findViewById(R.id.product_status_text).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setText("");
        ((TextView) view.findViewById(R.id.product_name_text)).setText(R.string.info_epi_missing_product);
        ((ImageView) view.findViewById(R.id.product_image)).setImageResource(R.drawable.icon_placeholder_epi);
    }

    /**
     * Same as the placeholder state, but the name line prompts the user to select a model.
     */
    public void showSelectProduct() {
        view.findViewById(R.id.product_status_text).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setText("");
        ((TextView) view.findViewById(R.id.product_name_text)).setText(R.string.save_epi_tag_select_model);
        ((ImageView) view.findViewById(R.id.product_image)).setImageResource(R.drawable.icon_placeholder_epi);
    }

    public void showExistingProduct(Product product) {
        // The status label shows only for disabled products, as in the list adapter. Opacity is
        // left unchanged here.
        view.findViewById(R.id.product_status_text).setVisibility(product.isEnabled() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.product_sku_text)).setText(product.getSku());
        ((TextView) view.findViewById(R.id.product_name_text)).setText(product.getName());
        ((ImageView) view.findViewById(R.id.product_image)).setImageBitmap(product.getProductImage());
    }

    /**
     * Hides the arrow before choosing a state. showSelectOrProduct leaves the arrow as it is, so
     * its callers set it themselves.
     */
    public void showPlaceholderOrProduct(Product product) {
        ((ImageView) view.findViewById(R.id.product_arrow)).setVisibility(View.GONE);

        if (product == null) this.showPlaceholderProduct();
        else this.showExistingProduct(product);
    }

    public void showSelectOrProduct(Product product) {
        if (product == null) this.showSelectProduct();
        else this.showExistingProduct(product);
    }

    /**
     * true shows the arrow and false removes it from the layout.
     */
    public void toggleProductArrow(boolean toogle) {
        ((ImageView) view.findViewById(R.id.product_arrow)).setVisibility(toogle ? View.VISIBLE : View.GONE);
    }
}
