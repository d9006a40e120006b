package mic.app.gastosdiarios.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.models.ModelIcon;
import mic.app.gastosdiarios.models.ModelIconStore;
import mic.app.gastosdiarios.models.ModelSection;

/**
 * Catalogo de iconos de cuentas y categorias. En las tablas se guarda el nombre del icono; aqui
 * se obtiene su recurso. Ademas de los iconos gratuitos estan los paquetes de iconos de la tienda,
 * cuya compra se guarda en las preferencias con el id del producto.
 */
public class IconFactory {
    /**
     * Name stored in a category that has no icon.
     */
    private static final String CATEGORY_EMPTY = "empty_image";

    private final Context context;
    private final SharedPreferences preferences;

    public IconFactory(Context context) {
        this.context = context;
        // The same preferences file as Functions, where the pack purchases are stored.
        this.preferences = new Functions(context).getSharedPreferences();
    }

    private List<ModelIcon> getListPackTransports() {
        List<ModelIcon> list = new ArrayList<>();
        list.add(new ModelIcon("transports_car", R.drawable.pack_transports_car));
        list.add(new ModelIcon("transports_bus", R.drawable.pack_transports_bus));
        return list;
    }

    private List<ModelIcon> getListPackStreaming() {
        List<ModelIcon> list = new ArrayList<>();
        list.add(new ModelIcon("streaming_tv", R.drawable.pack_streaming_tv));
        list.add(new ModelIcon("streaming_music", R.drawable.pack_streaming_music));
        return list;
    }

    private String getTransportsId() {
        // The product id is itself the preference key of the purchase flag (see getListIconPack).
        return preferences.getString("pack_icon_transports_id", "pack_icon_transports");
    }

    /** Paquetes de iconos de la tienda, con su estado de compra */
    public List<ModelIconStore> getListIconPack() {
        List<ModelIconStore> list = new ArrayList<>();
        list.add(new ModelIconStore(getTransportsId(), R.string.pack_transports, R.drawable.pack_transports,
                preferences.getBoolean(getTransportsId(), false)));
        list.add(new ModelIconStore("pack_icon_streaming", R.string.pack_streaming, R.drawable.pack_streaming,
                preferences.getBoolean("pack_icon_streaming", false)));
        return list;
    }

    private List<ModelIcon> getListPack(String id) {
        // Any id other than the streaming pack gives the transports icons; a new pack needs its
        // own branch here.
        return id.equals("pack_icon_streaming") ? getListPackStreaming() : getListPackTransports();
    }

    /** Una seccion por cada paquete comprado */
    public List<ModelSection> getSectionsFromPurchasedPacks() {
        List<ModelSection> list = new ArrayList<>();
        for (ModelIconStore pack : getListIconPack()) {
            if (pack.isPurchased()) {
                list.add(new ModelSection(context.getString(pack.getTitle()), getListPack(pack.getId())));
            }
        }
        return list;
    }

    /** Iconos gratuitos de cuentas */
    public List<ModelIcon> getListAccountModel() {
        List<ModelIcon> list = new ArrayList<>();
        list.add(new ModelIcon("cash", R.drawable.acc_cash));
        list.add(new ModelIcon("bank", R.drawable.acc_bank));
        list.add(new ModelIcon("card", R.drawable.acc_card));
        return list;
    }

    /** Iconos gratuitos de categorias */
    public List<ModelIcon> getListCategoryModel() {
        List<ModelIcon> list = new ArrayList<>();
        list.add(new ModelIcon("symbol_10", R.drawable.cat_symbol_10));
        list.add(new ModelIcon("food", R.drawable.cat_food));
        list.add(new ModelIcon("home", R.drawable.cat_home));
        list.add(new ModelIcon("transport", R.drawable.cat_transport));
        return list;
    }

    /**
     * Pack icons are resolved whether or not the pack is bought. Names must be unique across all
     * lists, because the first match wins.
     */
    private int findResource(String name, List<ModelIcon> free, int defaultResource) {
        List<ModelIcon> list = new ArrayList<>(free);
        list.addAll(getListPackTransports());
        list.addAll(getListPackStreaming());
        for (ModelIcon icon : list) {
            if (icon.getName().equals(name)) return icon.getResource();
        }
        return defaultResource;
    }

    /** Recurso del icono de cuenta; un nombre desconocido da el icono del efectivo */
    public int getAccountResource(String name) {
        return findResource(name, getListAccountModel(), R.drawable.acc_cash);
    }

    /** Recurso del icono de categoria; sin icono ("empty_image") o desconocido da el icono vacio */
    public int getCategoryResource(String name) {
        // Checked before findResource, which would throw on a null name.
        if (name == null || name.equals(CATEGORY_EMPTY)) return R.drawable.category_empty;
        return findResource(name, getListCategoryModel(), R.drawable.category_empty);
    }
}
