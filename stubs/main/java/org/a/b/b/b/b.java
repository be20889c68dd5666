package org.a.b.b.b;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.leshan.core.model.LwM2mModel;
import org.eclipse.leshan.core.model.ObjectModel;

/** Stand-in for the renamed Leshan LwM2mModel: the library's model of the objects the client serves. */
public class b extends LwM2mModel {

    public b(List<d> objects) {
        super(new ArrayList<ObjectModel>(objects));
    }
}
