package org.a.b.b.b;

import org.eclipse.leshan.core.model.ObjectModel;

/** Stand-in for the renamed Leshan ObjectModel: the library's model of one object. */
public class d extends ObjectModel {

    public d(ObjectModel model) {
        super(model.id, model.name, model.description, model.version, model.multiple, model.mandatory,
                model.resources.values());
    }
}
