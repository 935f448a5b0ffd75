/*
 * A single supplier type serving two lazy values, picked by kind: 0 yields the ChainInput
 * long-list serializer, and any other value yields the deleteDuplicates count lambda.
 */
package dev.ralmevo.nextbox.data;

import unnamed.cs0;

public final class IndexedSupplier implements cs0 {
   public final int kind;

   public IndexedSupplier(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         return Repo.ChainInput.longListSerializer();
      default:
         return Repo$deleteDuplicates$2.deleteDuplicatesCount$lambda$0();
      }
   }
}
