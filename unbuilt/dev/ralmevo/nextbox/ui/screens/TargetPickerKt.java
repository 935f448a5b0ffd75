/*
 * Draws a full-page chooser for a rule target and reports the choice as one string: "proxy",
 * "direct", "block", "policy:<id>" or "node:<id>". TargetPickerPage keeps two remembered states,
 * the group search text and whether the node list is open. It filters the groups by that text and
 * hands everything to a lazy column built by madeContent. That column stacks an optional subtitle,
 * the proxy/direct/block card, a group header with an optional search field, the group card and a
 * card that opens the node picker. Every row is a TargetRow, and every final pick goes through one
 * callback that calls onSelect and then onBack.
 */
package dev.ralmevo.nextbox.ui.screens;

import dev.ralmevo.nextbox.data.PolicyNode;
import dev.ralmevo.nextbox.data.PolicyView;
import dev.ralmevo.nextbox.data.Profile;
import dev.ralmevo.nextbox.data.Repo;
import dev.ralmevo.nextbox.ui.ComponentsKt;
import dev.ralmevo.nextbox.ui.I18nKt;
import dev.ralmevo.nextbox.ui.KitKt;
import dev.ralmevo.nextbox.ui.NbIcons;
import dev.ralmevo.nextbox.ui.PolicyTextKt;
import dev.ralmevo.nextbox.ui.theme.Nb;
import dev.ralmevo.nextbox.ui.theme.NbColors;
import dev.ralmevo.nextbox.ui.theme.NbType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.Alignments;
import unnamed.ArrayExt;
import unnamed.BoxPolicy;
import unnamed.Boxes;
import unnamed.Callback;
import unnamed.ChangedFlags;
import unnamed.ClipModifiers;
import unnamed.CollectionExt;
import unnamed.ColumnContent;
import unnamed.ColumnLayouts;
import unnamed.ColumnPolicy;
import unnamed.ComposableLambdas;
import unnamed.ComposeContext;
import unnamed.ComposeContextImpl;
import unnamed.ComposerEmpty;
import unnamed.Decorations;
import unnamed.EmptyList;
import unnamed.EmptyMarker;
import unnamed.EmptyModifier;
import unnamed.Equality;
import unnamed.FillModifier;
import unnamed.FlowStates;
import unnamed.FontWeights;
import unnamed.IconViews;
import unnamed.InsetValues;
import unnamed.IntRestartLambda;
import unnamed.KUnit;
import unnamed.KeyedComposableLambda;
import unnamed.LazyItemContext;
import unnamed.LazyListContext;
import unnamed.LazyLists;
import unnamed.ListStateLambda;
import unnamed.Lists;
import unnamed.LocalMap;
import unnamed.ModifierOps;
import unnamed.MutableValue;
import unnamed.NodeConstructor;
import unnamed.NodeHelpers;
import unnamed.NodeInit;
import unnamed.NodeSetter;
import unnamed.NodeTargetLambda;
import unnamed.NodeUpdater;
import unnamed.PickerBodyLambda;
import unnamed.PolicyTargetsLambda;
import unnamed.ReadState;
import unnamed.RestartScope;
import unnamed.RoundShape;
import unnamed.RoundShapes;
import unnamed.RouteTargetsLambda;
import unnamed.RowLayouts;
import unnamed.RowPolicy;
import unnamed.ShapeConstants;
import unnamed.SizeModifiers;
import unnamed.SpacedArrangement;
import unnamed.Spacers;
import unnamed.SpacingAlign;
import unnamed.StateFactory;
import unnamed.StringMatch;
import unnamed.StringSearch;
import unnamed.TargetPickerPageRestart;
import unnamed.TargetRowRestart;
import unnamed.TextColorLambda;
import unnamed.TextLook;
import unnamed.TextViews;
import unnamed.UiFunctions;
import unnamed.UiModifier;
import unnamed.UiNodeOps;
import unnamed.ValueCallback;
import unnamed.VectorIcon;
import unnamed.VerticalAlign;
import unnamed.VerticalArrangements;
import unnamed.WeightModifier;

/**
 * Holds only static functions and no fields. All mutable state lives in the two remembered values
 * created inside TargetPickerPage and passed down explicitly.
 */
public final class TargetPickerKt {

   /**
    * Thin separator drawn between two TargetRows. The 56 start inset matches 14 row padding + 30
    * badge + 12 gap, so the line begins under the text column rather than under the icon.
    */
   private static final void RowSep(ComposeContext composer, int changed) {
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      impl.startRestartGroup(-539208641);
      // There are no parameters, so only bit 1 of changed matters here. Any nonzero value also
      // counts as a reason to run the body instead of skipping it.
      if (impl.shouldExecute(changed & 1, changed != 0)) {
         long line = Nb.INSTANCE.getC(impl, 6).getLine_0d7_KjU();
         UiFunctions.divider(ModifierOps.paddingEdges(EmptyModifier.INSTANCE, 56.0F, 0.0F, 0.0F, 0.0F, 14), 0.5F, line,
               impl, 54, 0);
      } else {
         impl.skipToGroupEnd();
      }
      // endRestartGroup returns a scope only when this group can be re-run on its own. Storing a
      // lambda with the same flags lets the separator redraw without its parent.
      RestartScope scope = impl.endRestartGroup();
      if (scope != null) {
         scope.block = new IntRestartLambda(changed, 9);
      }
   }

   /**
    * Re-entry used by the restart lambda. It ors in bit 1 before ChangedFlags.update, which is the
    * same bit each body hands to shouldExecute.
    */
   private static final KUnit rowSepWithFlags(int changed, ComposeContext composer, int $changed) {
      RowSep(composer, ChangedFlags.update(changed | 1));
      return KUnit.INSTANCE;
   }

   /**
    * 选择规则目标的整页：代理、直连、拦截（可选）、分组代理，以及弹出节点列表指定单个节点。
    */
   public static final void TargetPickerPage(String title, String subtitle, String selected, List<PolicyView> policies,
         boolean allowBlock, Callback onBack, ValueCallback onSelect, ComposeContext composer, int changed) {
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      impl.startRestartGroup(-1623265525);
      int $dirty;
      // Each parameter owns a bit slot in $dirty. When the caller left a slot empty, the value is
      // compared with the last call and the slot gets the "changed" or "same" pattern. Example: a
      // different title puts 4 in the low slot, an unchanged one puts 2.
      if ((changed & 6) == 0) {
         $dirty = (impl.changed(title) ? 4 : 2) | changed;
      } else {
         $dirty = changed;
      }
      if ((changed & 0x30) == 0) {
         $dirty |= impl.changed(subtitle) ? 32 : 16;
      }
      if ((changed & 0x180) == 0) {
         $dirty |= impl.changed(selected) ? 256 : 128;
      }
      if ((changed & 0xc00) == 0) {
         // policies is compared by equality unless the caller set 0x1000, in which case it is
         // compared by instance.
         $dirty |= ((changed & 0x1000) == 0 ? impl.changed(policies) : impl.changedInstance(policies)) ? 2048 : 1024;
      }
      if ((changed & 0x6000) == 0) {
         $dirty |= impl.changedBoolean(allowBlock) ? 16384 : 8192;
      }
      if ((0x30000 & changed) == 0) {
         $dirty |= impl.changedInstance(onBack) ? 131072 : 65536;
      }
      if ((0x180000 & changed) == 0) {
         $dirty |= impl.changedInstance(onSelect) ? 1048576 : 524288;
      }
      // The body is skipped only when every slot reports "same" and nothing forces a run. Any
      // changed argument redraws the whole page.
      if (impl.shouldExecute($dirty & 1, (0x92493 & $dirty) != 599186)) {
         NbColors c = Nb.INSTANCE.getC(impl, 6);
         // Remembered slots are read back in call order: the query state first, the node-picker
         // flag second. Reordering them, or putting one inside a branch, would hand each read the
         // other's value. Both start as "" and false and survive redraws.
         Object value = impl.rememberedValue();
         EmptyMarker empty = ComposerEmpty.marker;
         if (value == empty) {
            value = StateFactory.mutableStateOf("");
            impl.updateRememberedValue(value);
         }
         MutableValue q = (MutableValue) value;
         Object flag = impl.rememberedValue();
         if (flag == empty) {
            flag = StateFactory.mutableStateOf(Boolean.FALSE);
            impl.updateRememberedValue(flag);
         }
         MutableValue askNode = (MutableValue) flag;
         // 按名称过滤分组代理（忽略大小写）
         String query = StringSearch.trim(selectedQuery(q)).toString().toLowerCase(Locale.ROOT);
         // matched is rebuilt from the full list on every run, in input order. An empty query
         // keeps every group. Example: the query "  HK " becomes "hk" and keeps a group named
         // "Auto-HK", whose lowercase name is "auto-hk".
         ArrayList<PolicyView> matched = new ArrayList<>();
         Iterator<PolicyView> iterator = policies.iterator();
         while (iterator.hasNext()) {
            PolicyView it = iterator.next();
            if (query.length() != 0) {
               String name = it.getName().toLowerCase(Locale.ROOT);
               if (!StringSearch.contains(name, query, false)) {
                  continue;
               }
            }
            matched.add(it);
         }
         // The pick callback is rebuilt only on the first run or when the onSelect or onBack slot
         // reports a change. Otherwise the same instance is reused, so children that receive it
         // see no change and can skip.
         int invalid = ((0x380000 & $dirty) == 1048576 ? 1 : 0) | ((0x70000 & $dirty) == 131072 ? 1 : 0);
         Object submit = impl.rememberedValue();
         if (invalid != 0 || submit == empty) {
            // Taps on proxy, direct, block, a group or a node all end here. The value goes to
            // onSelect first, then onBack closes the page.
            submit = (ValueCallback) picked -> submitAndClose(onSelect, onBack, (String) picked);
            impl.updateRememberedValue(submit);
         }
         ValueCallback onPick = (ValueCallback) submit;
         // FullPage gets the title and onBack for its frame. The body is a remembered lambda that
         // captures all inputs and both states, so the list shows matched exactly as filtered
         // above. The flags pass on title's slot and onBack's slot, the latter shifted right by 12
         // into the second position.
         PickersKt.FullPage(title, onBack, null, null,
               ComposableLambdas.remember(-687239028,
                     new PickerBodyLambda(subtitle, c, selected, onPick, allowBlock, policies, matched, q, askNode), impl),
               impl, $dirty & 0xe | 0x6000 | $dirty >> 12 & 0x70, 12);
         // The node picker is drawn after the page, and only while the flag is true. Both branches
         // open and close a replace group so the group structure stays the same shape. Clearing
         // the flag removes the picker on the next run.
         if (isNodePickerOpen(askNode)) {
            impl.startReplaceGroup(-1663552509);
            // Collecting the node flow as state makes this branch run again whenever the
            // repository emits a new list. Profiles whose getInfo() is true are left out of the
            // choices.
            Iterable<Profile> all = nodesOf(FlowStates.collectAsState(Repo.INSTANCE.getAllNodes(), impl));
            ArrayList<Profile> nodes = new ArrayList<>();
            for (Profile p : all) {
               if (!p.getInfo()) {
                  nodes.add(p);
               }
            }
            String label = I18nKt.T("指定节点");
            // A nonzero id from RuleUi.nodeId becomes a one-item preselection list. Zero is
            // treated as "no node" and gives an empty list, so nothing is pre-checked.
            long nodeId = RuleUi.INSTANCE.nodeId(selected);
            Long current = nodeId;
            if (nodeId == 0L) {
               current = null;
            }
            List preselected = current != null ? Lists.listOf(current) : EmptyList.INSTANCE;
            Object dismiss = impl.rememberedValue();
            if (dismiss == empty) {
               // Dismissing only clears the flag. No value is sent and the page stays open
               // underneath.
               dismiss = (Callback) () -> dismissNodePicker(askNode);
               impl.updateRememberedValue(dismiss);
            }
            // The chosen callback captures onPick, so it is rebuilt whenever onPick is a different
            // instance.
            boolean pickChanged = impl.changed(onPick);
            Object chosen = impl.rememberedValue();
            if (pickChanged || chosen == empty) {
               chosen = (ValueCallback) ids -> selectFirstNode(askNode, onPick, (List) ids);
               impl.updateRememberedValue(chosen);
            }
            // The chosen handler receives a list of ids, but only its first entry is used, as
            // traced in onSingleNodeChosen.
            NodePickerKt.NodePicker(nodes, label, preselected, false, 1, (Callback) dismiss, (ValueCallback) chosen, impl,
                  221184, 8);
            impl.end(false);
         } else {
            impl.startReplaceGroup(-1663195017);
            impl.end(false);
         }
      } else {
         impl.skipToGroupEnd();
      }

      // On a later restart, the scope replays the exact arguments and the original caller flags.
      RestartScope scope = impl.endRestartGroup();
      if (scope != null) {
         scope.block = new TargetPickerPageRestart(title, subtitle, selected, policies, allowBlock, onBack, onSelect,
               changed);
      }

   }

   /**
    * Returns the current search text. The cast holds because this state is only ever set to
    * strings in this code.
    */
   private static final String selectedQuery(MutableValue q) {
      return (String) q.getValue();
   }

   /**
    * Dismiss path. It lowers the flag so the next run takes the empty branch and the node picker
    * disappears; no selection is reported.
    */
   private static final KUnit onSingleNodeChosenWrapper(MutableValue askNode) {
      setFlag(askNode, false);
      return KUnit.INSTANCE;
   }

   /**
    * The flag is cleared before anything is reported, so the picker closes even when no id is
    * chosen. Only the first id is used: [42, 7] gives "node:42". An empty list just closes the
    * picker. The page passes its pick callback here, so a node pick also leaves the page.
    */
   private static final KUnit onSingleNodeChosen(MutableValue askNode, ValueCallback onSelect, List ids) {
      setFlag(askNode, false);
      Long first = (Long) CollectionExt.firstOrNull(ids);
      if (first != null) {
         onSelect.invoke("node:" + first.longValue());
      }

      return KUnit.INSTANCE;
   }

   /**
    * Restart entry for the page. It replays the stored arguments with bit 1 set so the body runs
    * again.
    */
   private static final KUnit pageWithArgs(String title, String subtitle, String selected, List var3, boolean allowBlock,
         Callback onBack, ValueCallback var7, int var8, ComposeContext var9, int $changed) {
      TargetPickerPage(title, subtitle, selected, var3, allowBlock, onBack, var7, var9, ChangedFlags.update(var8 | 1));
      return KUnit.INSTANCE;
   }

   private static final void setQuery(MutableValue q, String v) {
      q.setValue(v);
   }

   /**
    * Reads the node-picker flag, which is set to true by the node row and to false by dismiss or a
    * pick.
    */
   private static final boolean isNodePickerOpen(MutableValue var0) {
      return (Boolean) var0.getValue();
   }

   private static final void setFlag(MutableValue var0, boolean var1) {
      var0.setValue(var1);
   }

   /**
    * The order matters. onSelect receives the value while the page is still current, and onBack
    * runs only afterwards.
    */
   private static final KUnit onTextSubmit(ValueCallback onSelect, Callback onBack, String v) {
      onSelect.invoke(v);
      onBack.invoke();
      return KUnit.INSTANCE;
   }

   /**
    * Body of FullPage, a lazy column filling the available space. The content callback is rebuilt
    * when any compared input changes. q and askNode are left out of that check because they stay
    * the same state objects for the page's lifetime.
    */
   private static final KUnit pickerBodyImpl(String subtitle, NbColors c, String selected, ValueCallback onSelect,
         boolean allowBlock, List policies, List matched, MutableValue q, MutableValue askNode,
         ColumnContent $this$PickerBody, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         FillModifier fill = SizeModifiers.fillMaxSize;
         InsetValues padding = ModifierOps.paddingValues(0.0F, 24.0F, 2);
         boolean invalid = impl.changed(subtitle) | impl.changed(c) | impl.changed(selected) | impl.changed(onSelect)
               | impl.changedBoolean(allowBlock) | impl.changedInstance(policies) | impl.changedInstance(matched);
         Object content = impl.rememberedValue();
         if (invalid || content == ComposerEmpty.marker) {
            ValueCallback built = scope -> lambda$made$0(subtitle, policies, c, selected, onSelect, allowBlock, q,
                  matched, askNode, (LazyListContext) scope);
            impl.updateRememberedValue(built);
            content = built;
         }
         // The column content is the remembered callback, so list items are declared again only
         // when that callback changes or the list itself asks.
         LazyLists.lazyColumn(fill, null, padding, null, null, null, false, null, (ValueCallback) content, impl, 390,
               506);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Item keys give each section a stable identity, so the list keeps its items straight when
    * "sub" appears or disappears with the subtitle. The header and group card depend on the full
    * policies list, not matched. A search that matches nothing therefore still shows the header,
    * the field and the "no match" text. The node item is always last.
    */
   private static final KUnit madeContent(String subtitle, List policies, NbColors c, String selected,
         ValueCallback onSelect, boolean allowBlock, MutableValue q, List matched, MutableValue askNode,
         LazyListContext $this$LazyColumn) {
      if (subtitle != null) {
         LazyListContext.item($this$LazyColumn, "sub",
               new KeyedComposableLambda(-31150756, new TextColorLambda(subtitle, c, 2), true));
      }

      LazyListContext.item($this$LazyColumn, "basic", new KeyedComposableLambda(1999849431,
            new RouteTargetsLambda(selected, onSelect, allowBlock, policies, 1), true));
      if (!policies.isEmpty()) {
         LazyListContext.item($this$LazyColumn, "ph",
               new KeyedComposableLambda(1362788677, new ListStateLambda(17, policies, q), true));
         LazyListContext.item($this$LazyColumn, "policies", new KeyedComposableLambda(-1268372242,
               new PolicyTargetsLambda(matched, c, selected, onSelect, 1), true));
      }

      LazyListContext.item($this$LazyColumn, "node",
            new KeyedComposableLambda(-1056151296, new NodeTargetLambda(selected, policies, askNode, 1), true));
      return KUnit.INSTANCE;
   }

   /**
    * Draws the subtitle as small muted text. The name does not match what it draws; it is used as
    * it stands.
    */
   private static final KUnit proxyCardContent(String subtitle, NbColors c, LazyItemContext $this$item,
         ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         TextLook small = NbType.INSTANCE.getSmall();
         long muted = c.getMuted_0d7_KjU();
         TextViews.text(subtitle, ModifierOps.paddingEdges(EmptyModifier.INSTANCE, 6.0F, 0.0F, 0.0F, 12.0F, 6), muted,
               0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, small, impl, 48, 0, 131064);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Wraps the route rows in a card with zero content padding, because each TargetRow supplies its
    * own spacing.
    */
   private static final KUnit proxyCardBody(String selected, ValueCallback onSelect, boolean allowBlock, List policies,
         LazyItemContext $this$item, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         ComponentsKt.NbCard_83Szm6w(null, null, new InsetValues(0.0F, 0.0F, 0.0F, 0.0F), 0.0F, 0L, 0L,
               ComposableLambdas.remember(2043721648,
                     new RouteTargetsLambda(selected, onSelect, allowBlock, policies, 0), impl),
               impl, 1573248, 59);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * The proxy and direct rows always appear; the block row appears only when allowBlock is true.
    * A row is marked selected only by an exact string match with selected. Each tap callback is
    * remembered and rebuilt only when onSelect changes.
    */
   private static final KUnit routeRowsImpl(String selected, ValueCallback onSelect, boolean allowBlock, List policies,
         ColumnContent $this$routeRows, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         NbIcons icons = NbIcons.INSTANCE;
         VectorIcon globe = icons.getGlobe();
         String proxyTitle = I18nKt.T("代理");
         String proxyDetail = I18nKt.T("当前节点");
         boolean isProxy = Equality.areEqual(selected, "proxy");
         boolean proxyChanged = impl.changed(onSelect);
         Object value = impl.rememberedValue();
         EmptyMarker empty = ComposerEmpty.marker;
         if (proxyChanged || value == empty) {
            value = (Callback) () -> selectProxy(onSelect);
            impl.updateRememberedValue(value);
         }

         TargetRow(globe, proxyTitle, proxyDetail, isProxy, false, (Callback) value, impl, 0, 16);
         // Separator between the proxy and direct rows. Another one is added before the block row
         // only when that row is shown.
         RowSep(impl, 0);
         VectorIcon swap = icons.getSwap();
         String directTitle = I18nKt.T("直连");
         boolean isDirect = Equality.areEqual(selected, "direct");
         boolean directChanged = impl.changed(onSelect);
         Object direct = impl.rememberedValue();
         if (directChanged || direct == empty) {
            direct = (Callback) () -> selectDirect(onSelect);
            impl.updateRememberedValue(direct);
         }

         TargetRow(swap, directTitle, null, isDirect, false, (Callback) direct, impl, 384, 16);
         // Both branches open and close a replace group, so turning allowBlock on or off does not
         // disturb the positions of the remembered values above it.
         if (allowBlock) {
            impl.startReplaceGroup(-944498827);
            RowSep(impl, 0);
            VectorIcon close = icons.getClose();
            // The block title comes from RuleUi.targetLabel given the policies, not from a fixed
            // string like the other two rows.
            String blockTitle = RuleUi.INSTANCE.targetLabel("block", policies);
            boolean isBlock = Equality.areEqual(selected, "block");
            boolean blockChanged = impl.changed(onSelect);
            Object block = impl.rememberedValue();
            if (blockChanged || block == empty) {
               block = (Callback) () -> selectBlock(onSelect);
               impl.updateRememberedValue(block);
            }

            TargetRow(close, blockTitle, null, isBlock, false, (Callback) block, impl, 384, 16);
            impl.end(false);
         } else {
            impl.startReplaceGroup(-944317198);
            impl.end(false);
         }
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Emits the fixed token that routeRowsImpl compares against to mark the proxy row selected.
    */
   private static final KUnit onProxy(ValueCallback onSelect) {
      onSelect.invoke("proxy");
      return KUnit.INSTANCE;
   }

   /**
    * Emits "direct", the token matched by the direct row.
    */
   private static final KUnit onDirect(ValueCallback onSelect) {
      onSelect.invoke("direct");
      return KUnit.INSTANCE;
   }

   /**
    * Emits "block", the token matched by the block row.
    */
   private static final KUnit onBlock(ValueCallback onSelect) {
      onSelect.invoke("block");
      return KUnit.INSTANCE;
   }

   /**
    * The header counts all groups, not the filtered ones. With 12 groups it reads "… · 12" even
    * while the search narrows the card to 3.
    */
   private static final KUnit groupProxyContent(List policies, MutableValue q, LazyItemContext $this$item,
         ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         String sectionTitle = I18nKt.T("分组代理 · %d", Integer.valueOf(policies.size()));
         EmptyModifier base = EmptyModifier.INSTANCE;
         ComponentsKt.SectionTitle(sectionTitle, ModifierOps.paddingEdges(base, 0.0F, 18.0F, 0.0F, 0.0F, 13), impl, 48,
               0);
         // 分组较多时才显示搜索框
         if (policies.size() > 10) {
            impl.startReplaceGroup(-1488202730);
            // The field shows the current query. Its setter is remembered once and never rebuilt,
            // because q stays the same state object. With 10 or fewer groups the field never
            // appears, so the query stays "" and matched keeps every group.
            String text = selectedQuery(q);
            UiModifier fieldModifier = ModifierOps.paddingEdges(SizeModifiers.fillMaxWidth(base, 1.0F), 0.0F, 0.0F,
                  0.0F, 10.0F, 7);
            Object value = impl.rememberedValue();
            if (value == ComposerEmpty.marker) {
               value = (ValueCallback) typed -> setSearchText(q, (String) typed);
               impl.updateRememberedValue(value);
            }

            // Typing writes to q. That runs the page again, and the page refilters the groups into
            // a new matched list.
            KitKt.NbField(text, (ValueCallback) value, fieldModifier, false, false, null, null,
                  ComposableSingletons$TargetPickerKt.INSTANCE.getLambda$_254913738$NextBox_NextBox_2_4_4_release(),
                  null, null, null, false, null, null, null, true, 0, 0, null, impl, 12583344, 196608, 491384);
            impl.end(false);
         } else {
            impl.startReplaceGroup(-1488051171);
            impl.end(false);
         }
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Setter behind the search field; it stores the raw text, and trimming happens only in the page
    * filter.
    */
   private static final KUnit onSearchChange(MutableValue q, String it) {
      setQuery(q, it);
      return KUnit.INSTANCE;
   }

   /**
    * Wraps the filtered group rows in a card with zero content padding.
    */
   private static final KUnit policyListContent(List matched, NbColors c, String selected, ValueCallback onSelect,
         LazyItemContext $this$item, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         ComponentsKt.NbCard_83Szm6w(null, null, new InsetValues(0.0F, 0.0F, 0.0F, 0.0F), 0.0F, 0L, 0L,
               ComposableLambdas.remember(-1370329849, new PolicyTargetsLambda(matched, c, selected, onSelect, 0),
                     impl),
               impl, 1573248, 59);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * policies here is the filtered list passed down from the page, not the full one.
    */
   private static final KUnit policyRowsImpl(List policies, NbColors c, String selected, ValueCallback onSelect,
         ColumnContent $this$policyRows, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         // An empty list draws only the "no matching groups" text. Both branches open a replace
         // group, and the single end below closes whichever one was opened.
         if (policies.isEmpty()) {
            impl.startReplaceGroup(167666492);
            String emptyText = I18nKt.T("没有匹配的分组代理");
            TextLook small = NbType.INSTANCE.getSmall();
            long muted = c.getMuted_0d7_KjU();
            TextViews.text(emptyText, ModifierOps.padding(EmptyModifier.INSTANCE, 16.0F), muted, 0L, null, null, 0L,
                  null, null, 0L, 0, false, 0, 0, small, impl, 48, 0, 131064);
         } else {
            impl.startReplaceGroup(167757787);
         }

         impl.end(false);
         Iterator iterator = policies.iterator();
         int index = 0;

         while (iterator.hasNext()) {
            Object item = iterator.next();
            int next = index + 1;
            String selectedName = null;
            // A negative index means the count passed Integer.MAX_VALUE. That throws instead of
            // continuing with a wrapped index.
            if (index < 0) {
               Lists.throwIndexOverflow();
               throw null;
            }

            PolicyView p = (PolicyView) item;
            // A separator goes before every row except the first, so n rows get n − 1 separators.
            // Each one sits in its own replace group.
            if (index > 0) {
               impl.startReplaceGroup(-801229777);
               RowSep(impl, 0);
            } else {
               impl.startReplaceGroup(931688379);
            }

            impl.end(false);
            // 当前选中的成员节点
            Iterator<PolicyNode> nodes = p.getNodes().iterator();
            PolicyNode found = null;
            while (nodes.hasNext()) {
               PolicyNode candidate = nodes.next();
               // Takes the first member whose id equals p.getSelected(). With no match,
               // selectedName stays null.
               if (candidate.getId() == p.getSelected()) {
                  found = candidate;
                  break;
               }
            }

            if (found != null) {
               selectedName = found.getName();
            }

            VectorIcon layers = NbIcons.INSTANCE.getLayers();
            String name = p.getName();
            // The detail joins the non-null parts with " · ": the mode text plus the selected
            // member's name, such as "<mode> · HK-1". When no member matched, it is the mode text
            // alone.
            String detail = CollectionExt.joinToString(
                  ArrayExt.filterNotNull(new String[]{PolicyTextKt.policyMode(p.getMode()), selectedName}), " · ", null,
                  null, null, 62);
            // A group with id 7 is selected when selected equals "policy:7".
            boolean isSelected = Equality.areEqual(selected, "policy:" + p.getId());
            // The callback captures p, so it is rebuilt when either onSelect or this group object
            // changes.
            boolean invalid = impl.changed(onSelect) | impl.changedInstance(p);
            Object value = impl.rememberedValue();
            if (invalid || value == ComposerEmpty.marker) {
               value = (Callback) () -> selectPolicy(onSelect, p);
               impl.updateRememberedValue(value);
            }

            TargetRow(layers, name, detail, isSelected, false, (Callback) value, impl, 0, 16);
            index = next;
         }
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Builds the "policy:<id>" string that policyRowsImpl compares against.
    */
   private static final KUnit onPolicyPick(ValueCallback onSelect, PolicyView p) {
      onSelect.invoke("policy:" + p.getId());
      return KUnit.INSTANCE;
   }

   /**
    * Puts an 18 spacer above the node card so it stands apart from the group card or route card
    * before it.
    */
   private static final KUnit nodeSectionContent(String selected, List policies, MutableValue askNode,
         LazyItemContext $this$item, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         Spacers.spacer(impl, SizeModifiers.height(EmptyModifier.INSTANCE, 18.0F));
         ComponentsKt.NbCard_83Szm6w(null, null, new InsetValues(0.0F, 0.0F, 0.0F, 0.0F), 0.0F, 0L, 0L,
               ComposableLambdas.remember(-1844623719, new NodeTargetLambda(selected, policies, askNode, 0), impl),
               impl, 1573248, 59);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Only values starting with "node:" count here. Any other value is cleared, so label stays
    * null. Example: "node:42" shows RuleUi's label for it and marks the row chosen, while "proxy"
    * shows the fallback hint and leaves it unmarked.
    */
   private static final KUnit nodeRowImpl(String selected, List policies, MutableValue askNode,
         ColumnContent $this$nodeRow, ComposeContext composer, int $changed) {
      boolean run = ($changed & 0x11) != 16;
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      if (impl.shouldExecute($changed & 1, run)) {
         boolean isNode = StringMatch.startsWith(selected, "node:", false);
         String label = null;
         if (!isNode) {
            selected = null;
         }

         if (selected != null) {
            label = RuleUi.INSTANCE.targetLabel(selected, policies);
         }

         VectorIcon chain = NbIcons.INSTANCE.getChain();
         String rowTitle = I18nKt.T("指定节点…");
         String detail = label == null ? I18nKt.T("从节点列表里选一个") : label;
         boolean chosen = label != null;
         Object value = impl.rememberedValue();
         if (value == ComposerEmpty.marker) {
            value = (Callback) () -> openNodePicker(askNode);
            impl.updateRememberedValue(value);
         }

         // showChevron is true, so the row ends in an arrow rather than a dot, and chosen only
         // changes the title weight. A tap opens the node picker instead of picking anything.
         TargetRow(chain, rowTitle, detail, chosen, true, (Callback) value, impl, 221184, 0);
      } else {
         impl.skipToGroupEnd();
      }

      return KUnit.INSTANCE;
   }

   /**
    * Raises the flag, so the page draws the node picker on its next run.
    */
   private static final KUnit onNodeChosen(MutableValue var0) {
      setFlag(var0, true);
      return KUnit.INSTANCE;
   }

   /**
    * Casts the collected node state to its list.
    */
   private static final List<Profile> nodesOf(ReadState var0) {
      return (List) var0.getValue();
   }

   /**
    * 一行目标：左侧图标底板，中间标题与说明；showChevron 时右侧显示箭头，否则显示选中圆点。
    */
   private static final void TargetRow(VectorIcon icon, String title, String detail, boolean selected,
         boolean showChevron, Callback onClick, ComposeContext composer, int changed, int $default) {
      ComposeContextImpl impl = (ComposeContextImpl) composer;
      impl.startRestartGroup(-291463842);
      int $dirty;
      if ((changed & 6) == 0) {
         $dirty = (impl.changed(icon) ? 4 : 2) | changed;
      } else {
         $dirty = changed;
      }
      if ((changed & 0x30) == 0) {
         $dirty |= impl.changed(title) ? 32 : 16;
      }
      if ((changed & 0x180) == 0) {
         $dirty |= impl.changed(detail) ? 256 : 128;
      }
      if ((changed & 0xc00) == 0) {
         $dirty |= impl.changedBoolean(selected) ? 2048 : 1024;
      }
      // Bit 0x10 of $default means the caller left showChevron out. Its slot is then forced to
      // "same", and the value is replaced by false before use.
      int chevronDefault = $default & 0x10;
      if (chevronDefault != 0) {
         $dirty |= 0x6000;
      } else if ((changed & 0x6000) == 0) {
         $dirty |= impl.changedBoolean(showChevron) ? 16384 : 8192;
      }
      if ((0x30000 & changed) == 0) {
         $dirty |= impl.changedInstance(onClick) ? 131072 : 65536;
      }

      // Same skip rule as the page: the body runs unless every slot reports "same" and nothing
      // forces it.
      if (impl.shouldExecute($dirty & 1, ($dirty & 0x12493) != 74898)) {
         if (chevronDefault != 0) {
            showChevron = false;
         }

         NbColors c = Nb.INSTANCE.getC(impl, 6);
         EmptyModifier base = EmptyModifier.INSTANCE;
         // Modifier chain: full width, at least 58 tall, and clickable with onClick. The padding
         // comes after clickable, so it lies inside the click area and the whole padded row
         // responds to taps.
         UiModifier rowModifier = ModifierOps.paddingAxes(
               ModifierOps.clickable(SizeModifiers.heightIn(SizeModifiers.fillMaxWidth(base, 1.0F), 58.0F, 0.0F, 2),
                     false, null, onClick, 15),
               14.0F, 8.0F);
         VerticalAlign centerVertically = Alignments.centerVertically;
         // Children are spaced 12 apart and centered vertically. That 12 is part of the 56 inset
         // used by RowSep.
         RowPolicy rowPolicy = RowLayouts.rowMeasurePolicy(new SpacedArrangement(12.0F, true, new SpacingAlign(0)),
               centerVertically, impl, 54);
         int hashCode = Long.hashCode(impl.compositeKeyHash);
         LocalMap locals = impl.currentLocals();
         UiModifier materialized = UiFunctions.materializeModifier(impl, rowModifier);
         NodeConstructor factory = UiNodeOps.constructor;
         // Each layout node follows the same sequence: start a reusable node, create it when
         // inserting or reuse the existing one, then set the measure policy, locals, key hash,
         // init and modifier. Each node must be closed with end(true). Here the badge closes
         // first, then the text column, and the row closes last.
         impl.startReusableNode();
         if (impl.inserting) {
            impl.createNode(factory);
         } else {
            impl.useNode();
         }

         NodeSetter setPolicy = UiNodeOps.measurePolicySetter;
         NodeUpdater.set(impl, setPolicy, rowPolicy);
         NodeSetter setLocals = UiNodeOps.localsSetter;
         NodeUpdater.set(impl, setLocals, locals);
         Integer hash = hashCode;
         NodeSetter setHash = UiNodeOps.keyHashSetter;
         NodeUpdater.set(impl, setHash, hash);
         NodeInit init = UiNodeOps.nodeInit;
         NodeUpdater.init(impl, init);
         NodeSetter setModifier = UiNodeOps.modifierSetter;
         NodeUpdater.set(impl, setModifier, materialized);
         // 图标底板
         UiModifier badge = Decorations.background(
               ClipModifiers.clip(SizeModifiers.size(base, 30.0F), RoundShapes.rounded(10.0F)),
               c.getAccentSoft_0d7_KjU(), ShapeConstants.rectangle);
         BoxPolicy boxPolicy = Boxes.boxMeasurePolicy(Alignments.center, false);
         int badgeHash = Long.hashCode(impl.compositeKeyHash);
         LocalMap badgeLocals = impl.currentLocals();
         UiModifier badgeMaterialized = UiFunctions.materializeModifier(impl, badge);
         impl.startReusableNode();
         if (impl.inserting) {
            impl.createNode(factory);
         } else {
            impl.useNode();
         }

         NodeUpdater.set(impl, setPolicy, boxPolicy);
         NodeUpdater.set(impl, setLocals, badgeLocals);
         NodeHelpers.applyKeyHash(badgeHash, impl, setHash, impl, init);
         NodeUpdater.set(impl, setModifier, badgeMaterialized);
         long ink = c.getAccentInk_0d7_KjU();
         // The 17 icon is centered inside the 30 badge by the box policy and tinted with the
         // accent ink.
         IconViews.icon(icon, null, SizeModifiers.size(base, 17.0F), ink, impl, $dirty & 0xe | 0x1b0, 0);
         impl.end(true);
         // Weight 1 gives the text column all the width left between the badge and the trailing
         // mark.
         WeightModifier weight = new WeightModifier(1.0F, true);
         ColumnPolicy columnPolicy = ColumnLayouts.columnMeasurePolicy(VerticalArrangements.top, Alignments.start, impl,
               0);
         int columnHash = Long.hashCode(impl.compositeKeyHash);
         LocalMap columnLocals = impl.currentLocals();
         UiModifier columnMaterialized = UiFunctions.materializeModifier(impl, weight);
         impl.startReusableNode();
         if (impl.inserting) {
            impl.createNode(factory);
         } else {
            impl.useNode();
         }

         NodeUpdater.set(impl, setPolicy, columnPolicy);
         NodeUpdater.set(impl, setLocals, columnLocals);
         NodeHelpers.applyKeyHash(columnHash, impl, setHash, impl, init);
         NodeUpdater.set(impl, setModifier, columnMaterialized);
         NbType type = NbType.INSTANCE;
         TextLook body = type.getBody();
         // Selected rows draw the title with the emphasis weight; all others use the regular
         // weight.
         TextViews.text(title, null, c.getText_0d7_KjU(), 0L, selected ? FontWeights.emphasis : FontWeights.regular,
               null, 0L, null, null, 0L, 2, false, 1, 0, body, impl, $dirty >> 3 & 0xe, 24960, 110522);
         // A null or empty detail draws nothing. Both branches open a replace group, so the
         // structure stays balanced.
         if (detail != null && detail.length() != 0) {
            impl.startReplaceGroup(270910378);
            TextLook small = type.getSmall();
            TextViews.text(detail, null, c.getMuted_0d7_KjU(), 0L, null, null, 0L, null, null, 0L, 2, false, 1, 0,
                  small, impl, $dirty >> 6 & 0xe, 24960, 110586);
         } else {
            impl.startReplaceGroup(271002634);
         }

         impl.end(false);
         impl.end(true);
         // The trailing mark is either the chevron, or a ring showing the selected state.
         if (showChevron) {
            impl.startReplaceGroup(-553484236);
            VectorIcon chevron = NbIcons.INSTANCE.getChevron();
            long muted = c.getMuted_0d7_KjU();
            IconViews.icon(chevron, null, SizeModifiers.size(base, 16.0F), muted, impl, 432, 0);
            impl.end(false);
         } else {
            impl.startReplaceGroup(-553389345);
            UiModifier dot = SizeModifiers.size(base, 20.0F);
            RoundShape circle = RoundShapes.circle;
            // On the 20 circle, a selected border of 6 leaves an 8-wide hollow center in accent
            // color. An unselected border of 2 uses the line color.
            Boxes.box(Decorations.border(ClipModifiers.clip(dot, circle), selected ? 6.0F : 2.0F,
                  selected ? c.getAccent_0d7_KjU() : c.getLine_0d7_KjU(), circle), impl, 0);
            impl.end(false);
         }

         impl.end(true);
      } else {
         impl.skipToGroupEnd();
      }

      // The restart keeps the original changed and $default values, so the default for showChevron
      // is applied again on each re-run.
      RestartScope scope = impl.endRestartGroup();
      if (scope != null) {
         scope.block = new TargetRowRestart(icon, title, detail, selected, showChevron, onClick, changed, $default);
      }

   }

   /**
    * Restart re-entry for TargetRow. It sets bit 1 in the stored flags and passes $default through
    * unchanged.
    */
   private static final KUnit callTargetRowImpl(VectorIcon var0, String var1, String var2, boolean var3, boolean var4,
         Callback var5, int var6, int var7, ComposeContext var8, int $changed) {
      TargetRow(var0, var1, var2, var3, var4, var5, var8, ChangedFlags.update(var6 | 1), var7);
      return KUnit.INSTANCE;
   }

   /**
    * Public forwarder to routeRowsImpl with unchanged arguments.
    */
   public static KUnit routeRows(String var0, ValueCallback var1, boolean var2, List var3, ColumnContent var4,
         ComposeContext var5, int var6) {
      return routeRowsImpl(var0, var1, var2, var3, var4, var5, var6);
   }

   /**
    * Public forwarder that raises the node-picker flag.
    */
   public static KUnit openNodePicker(MutableValue var0) {
      return onNodeChosen(var0);
   }

   public static KUnit callTargetRow(VectorIcon var0, String var1, String var2, boolean var3, boolean var4,
         Callback var5, int var6, int var7, ComposeContext var8, int var9) {
      return callTargetRowImpl(var0, var1, var2, var3, var4, var5, var6, var7, var8, var9);
   }

   /**
    * Public forwarder that declares the lazy list items.
    */
   public static KUnit lambda$made$0(String var0, List var1, NbColors var2, String var3, ValueCallback var4,
         boolean var5, MutableValue var6, List var7, MutableValue var8, LazyListContext var9) {
      return madeContent(var0, var1, var2, var3, var4, var5, var6, var7, var8, var9);
   }

   /**
    * Public forwarder to the page body; the filtered list arrives here as an ArrayList.
    */
   public static KUnit pickerBody(String var0, NbColors var1, String var2, ValueCallback var3, boolean var4, List var5,
         ArrayList var6, MutableValue var7, MutableValue var8, ColumnContent var9, ComposeContext var10, int var11) {
      return pickerBodyImpl(var0, var1, var2, var3, var4, var5, var6, var7, var8, var9, var10, var11);
   }

   public static KUnit nodeSection(String var0, List var1, MutableValue var2, LazyItemContext var3,
         ComposeContext var4, int var5) {
      return nodeSectionContent(var0, var1, var2, var3, var4, var5);
   }

   public static KUnit callTargetPickerPage(String var0, String var1, String var2, List var3, boolean var4,
         Callback var5, ValueCallback var6, int var7, ComposeContext var8, int var9) {
      return pageWithArgs(var0, var1, var2, var3, var4, var5, var6, var7, var8, var9);
   }

   /**
    * Public forwarder for the pick path: onSelect first, then onBack.
    */
   public static KUnit submitAndClose(ValueCallback var0, Callback var1, String var2) {
      return onTextSubmit(var0, var1, var2);
   }

   public static KUnit selectDirect(ValueCallback var0) {
      return onDirect(var0);
   }

   public static KUnit nodeRow(String var0, List var1, MutableValue var2, ColumnContent var3, ComposeContext var4,
         int var5) {
      return nodeRowImpl(var0, var1, var2, var3, var4, var5);
   }

   public static KUnit setSearchText(MutableValue var0, String var1) {
      return onSearchChange(var0, var1);
   }

   public static KUnit selectProxy(ValueCallback var0) {
      return onProxy(var0);
   }

   public static KUnit selectBlock(ValueCallback var0) {
      return onBlock(var0);
   }

   /**
    * Public forwarder that closes the picker and reports the first node id.
    */
   public static KUnit selectFirstNode(MutableValue var0, ValueCallback var1, List var2) {
      return onSingleNodeChosen(var0, var1, var2);
   }

   public static KUnit callRowSep(int var0, ComposeContext var1, int var2) {
      return rowSepWithFlags(var0, var1, var2);
   }

   /**
    * Public forwarder that only closes the node picker.
    */
   public static KUnit dismissNodePicker(MutableValue var0) {
      return onSingleNodeChosenWrapper(var0);
   }

   public static KUnit policyListCard(List var0, NbColors var1, String var2, ValueCallback var3, LazyItemContext var4,
         ComposeContext var5, int var6) {
      return policyListContent(var0, var1, var2, var3, var4, var5, var6);
   }

   public static KUnit proxyCard(String var0, ValueCallback var1, boolean var2, List var3, LazyItemContext var4,
         ComposeContext var5, int var6) {
      return proxyCardBody(var0, var1, var2, var3, var4, var5, var6);
   }

   public static KUnit subtitleText(String var0, NbColors var1, LazyItemContext var2, ComposeContext var3, int var4) {
      return proxyCardContent(var0, var1, var2, var3, var4);
   }

   public static KUnit policyRows(List var0, NbColors var1, String var2, ValueCallback var3, ColumnContent var4,
         ComposeContext var5, int var6) {
      return policyRowsImpl(var0, var1, var2, var3, var4, var5, var6);
   }

   /**
    * Public forwarder that reports "policy:<id>" for the given group.
    */
   public static KUnit selectPolicy(ValueCallback var0, PolicyView var1) {
      return onPolicyPick(var0, var1);
   }

   /**
    * Public forwarder to the group header and its optional search field.
    */
   public static KUnit groupProxySection(List var0, MutableValue var1, LazyItemContext var2, ComposeContext var3,
         int var4) {
      return groupProxyContent(var0, var1, var2, var3, var4);
   }
}
