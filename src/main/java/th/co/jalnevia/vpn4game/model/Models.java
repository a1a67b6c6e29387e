/*
 * Registers the four entity types in one model named "default", so a data store built from it
 * knows all their tables.
 */
package th.co.jalnevia.vpn4game.model;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class Models {
    public static final EntityModel DEFAULT = new EntityModelBuilder("default")
            .addType(ServerPortEntity.$TYPE)
            .addType(UserEntity.$TYPE)
            .addType(CountryEntity.$TYPE)
            .addType(ServerEntity.$TYPE)
            .build();

    private Models() {
    }
}
