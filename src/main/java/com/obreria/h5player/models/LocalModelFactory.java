/*
 * Converts TaxiAdModel entries into LocalPlayModel entries through one shared instance.
 */
package com.obreria.h5player.models;

import java.util.ArrayList;
import java.util.List;

public class LocalModelFactory {

    private static LocalModelFactory instance;

    private LocalModelFactory() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static LocalModelFactory getInstance() {
        if (instance == null)
            instance = new LocalModelFactory();
        return  instance;
    }

    public LocalPlayModel translateModel(Object taxiAdModel) {
        if (taxiAdModel instanceof TaxiAdModel) {

        }
        return null;
    }
    /**
     * Produces one output per input in the same order, copying type, id and length and mapping url
     * to src; an empty input gives an empty list.
     */
    public List<LocalPlayModel> translateModelList(List<TaxiAdModel> models) {
        List<LocalPlayModel> l = new ArrayList<>();
        for (TaxiAdModel mo: models) {
            LocalPlayModel model = new LocalPlayModel();
            model.setType(mo.getType());
            model.setId(mo.getId());
            model.setSrc(mo.getUrl());
            model.setLength(mo.getLength());
            l.add(model);
        }
        return l;
    }
}
