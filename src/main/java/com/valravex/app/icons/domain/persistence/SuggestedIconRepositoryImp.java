/*
 * Builds keyword suggestions by merging local matches (the user's own icons, basic and sound
 * icons, cached server suggestions) with the server's sponsored and normal icons into one ordered
 * list sized by DEFAULT_ICONS_NUMBER. getSuggestedIcons stores myIcons, basicIcons and
 * currentIcons on the instance, answers at once from local data in REGULAR mode, then asks the
 * server. The server reply is merged by the same getLogicJoinLists rules and is forwarded, and
 * written to SuggestCache, only when its id order differs from currentIcons. The reply handler
 * reads those fields when it runs, so it sees the values set by the most recent call.
 */
package com.valravex.app.icons.domain.persistence;

import com.valravex.app.async.AsyncHandler;
import com.valravex.app.icons.domain.model.DomainIcon;
import com.valravex.app.icons.domain.model.LocalizedIcon;
import com.valravex.app.icons.framework.cache.SuggestCache;
import com.valravex.app.icons.framework.images.ImagesUrlGenerator;
import com.valravex.app.icons.framework.model.Language;
import com.valravex.app.icons.framework.server.IconsServer;
import com.valravex.app.icons.framework.server.model.SuggestMode;
import com.valravex.app.icons.framework.server.model.SuggestedIcon;
import com.valravex.app.icons.framework.server.model.SuggestedIconType;
import com.valravex.app.icons.framework.server.model.SuggestedRequestModel;
import com.valravex.app.icons.framework.server.model.SuggestedResponseModel;
import com.torravio.android.utils.logging.LogD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class SuggestedIconRepositoryImp implements SuggestedIconRepository {

  private BasicIconsLocalLoader loader;
  private IconsDAO iconsDAO;
  private SuggestCache suggestCache;
  /**
   * Target size of the merged list and the icon count requested from the server.
   */
  private int DEFAULT_ICONS_NUMBER = 20;
  private DomainToLocalizedIconsMapper mapper;
  private LanguageManager languageManager;
  private String lastKeyAsked = null;
  /**
   * Last list handed to the caller: the local REGULAR result, or an empty list in other modes; a
   * server reply with the same id order is not delivered again.
   */
  private List<LocalizedIcon> currentIcons;

  @Inject public SuggestedIconRepositoryImp(BasicIconsLocalLoader loader, IconsDAO iconsDAO,
      LanguageManager languageManager, SuggestCache suggestCache) {
    this.loader = loader;
    this.iconsDAO = iconsDAO;
    this.suggestCache = suggestCache;
    this.mapper = new DomainToLocalizedIconsMapper();
    this.languageManager = languageManager;
  }

  /**
   * Seeds the DAO with the bundled basic icons when the loader says they are not loaded yet, so
   * the key lookups below can find them.
   */
  private void checkBasicIconsLoaded() {
    if (!loader.isLoaded()) {
      List<DomainIcon> icons = loader.loadBasicIcons();
      iconsDAO.saveIcons(icons);
    }
  }

  private List<LocalizedIcon> mapIcons(List<DomainIcon> icons) {
    return mapper.mapDomainToLocalized(icons, languageManager.getCurrentLanguage());
  }

  /**
   * Local matches for the latest key; the server reply handler caches them alongside the server
   * result.
   */
  private List<DomainIcon> myIcons;
  private List<DomainIcon> basicIcons;

  /**
   * Metodo intermedio para la consulta de iconos. Lanza la peticion remota y, en modo REGULAR, da un primer resultado
   * local mientras espera la respuesta del servidor
   */
  @Override
  public void getSuggestedIcons(IconsServer iconsServer, final String key, final SuggestMode suggestMode,
      final AsyncHandler<List<LocalizedIcon>> handler) {
    checkBasicIconsLoaded();
    if (suggestMode == SuggestMode.REGULAR) {
      myIcons = iconsDAO.getMyIconsByKey(key);
      basicIcons = iconsDAO.getBasicAndSoundsIconsByKey(key, languageManager);
      // Cached entries come back as server-style icons and are split into sponsored and normal
      // again by getLogicJoinLists.
      List<DomainIcon> cacheIcons = mapToDomainIcon(suggestCache.get(key));
      List<DomainIcon> icons = getLogicJoinLists(suggestMode, myIcons, basicIcons, cacheIcons);
      currentIcons = mapIcons(icons);
      handler.onResult(currentIcons);
    } else {
      myIcons = new ArrayList<>();
      basicIcons = new ArrayList<>();
      // currentIcons is a new empty list so a server reply is always compared against an empty list and
      // delivered unless it is empty too.
      currentIcons = new ArrayList<>();
    }
    getSuggestedIconsFromServer(iconsServer, key,suggestMode, new AsyncHandler<List<LocalizedIcon>>() {
      @Override public void onResult(List<LocalizedIcon> result) {
        // Ids are compared position by position, e.g. a local list b4, 12 and a reply b4, 12 is
        // skipped, while a reply 12, b4 is delivered as an update.
        if (!isEqualLocalizedIconList(result, currentIcons)) {
          LogD.d("SUGGESTCACHE", "Actualizando lista para " + key + " #" + (currentIcons == null ? 0 : currentIcons.size()));
          suggestCache.add(key, result, myIcons, basicIcons);
          handler.onResult(result);
        } else {
          LogD.d("SUGGESTCACHE",
              "Resultados idénticos para " + key + "#" + (currentIcons != null ? currentIcons.size() : 0));
        }
      }
    }, myIcons, basicIcons);
  }

  /**
   * Picks the user's icons whose id starts with 'd' or that are flagged sponsored; icons with a
   * null id are skipped.
   */
  private List<DomainIcon> getBussinessIcons(List<DomainIcon> myIcons) {
    ArrayList<DomainIcon> ic = new ArrayList<>();
    for (DomainIcon d : myIcons) {
      if (d.getIconId() != null && (d.getIconId().charAt(0) == 'd' || d.isSponsored())) {
        ic.add(d);
      }
    }
    return ic;
  }

  /**
   * Two nulls count as equal and one null as different; otherwise the lists match only with equal
   * size and the same icon id at every index.
   */
  private boolean isEqualLocalizedIconList(List<LocalizedIcon> a, List<LocalizedIcon> b) {
    if (a != null && b != null) {
      if (a.size() == b.size()) {
        for (int i = 0; i < a.size(); i++) {
          if (!a.get(i).getIconId().equals(b.get(i).getIconId())) {
            LogD.d("SUGGESTCACHE", "Difiere en ids " + a.get(i).getIconId() + " != " + b.get(i).getIconId());
            return false;
          }
        }
        return true;
      } else {
        LogD.d("SUGGESTCACHE", "Difiere en tamaño " + a.size() + " != " + b.size());
        return false;
      }
    } else {
      return a == null && b == null;
    }
  }

  /**
   * Splits one mixed list by isSponsored so cached icons go through the same merge as a server
   * reply that arrives already split.
   */
  private List<DomainIcon> getLogicJoinLists(SuggestMode suggestMode, List<DomainIcon> myIcons,
      List<DomainIcon> basicIcons, List<DomainIcon> businessAndNormalIcons) {
    ArrayList<DomainIcon> bIcons = new ArrayList<>();
    ArrayList<DomainIcon> nIcons = new ArrayList<>();

    for (DomainIcon icon : businessAndNormalIcons) {
      if (icon.isSponsored()) {
        bIcons.add(icon);
      } else {
        nIcons.add(icon);
      }
    }
    return getLogicJoinLists(suggestMode, myIcons, basicIcons, bIcons, nIcons);
  }

  private List<DomainIcon> getLogicJoinLists(SuggestMode suggestMode, List<DomainIcon> myIcons,
      List<DomainIcon> basicIcons, List<DomainIcon> businessIcons, List<DomainIcon> normalIcons) {

    ////////SE DEVUELVEN TODOS LO OBJETOS
    if (suggestMode == SuggestMode.FINDER) {
      // In FINDER mode only the sponsored list is returned, whole and unmerged; the local lists
      // play no part.
      return businessIcons;
    }

    List<DomainIcon> allIcons = new ArrayList<>(DEFAULT_ICONS_NUMBER);

    // Candidate non-sponsored icons, already sorted by getTemporalList.
    List<DomainIcon> temporalIcons = getTemporalList(myIcons, basicIcons, normalIcons);

    List<DomainIcon> myBussiness = getBussinessIcons(myIcons);
    boolean savedBussiness = myBussiness.size() > 0;
    // Moves sponsored icons the user already has to the front of businessIcons, in place; walking
    // myBussiness backwards keeps its order, e.g. saved b3, b7 and server b1, b7, b3 give b3, b7,
    // b1.
    if (savedBussiness) {
      //los paso al principio
      for (int i = myBussiness.size() - 1; i >= 0; i--) {
        for (int j = 0; j < businessIcons.size(); j++) {
          if (businessIcons.get(j).getIconId() != null &&
              businessIcons.get(j).getIconId().equals(myBussiness.get(i).getIconId())) {
            DomainIcon icono = businessIcons.get(j);
            businessIcons.remove(j);
            businessIcons.add(0, icono);
            break;
          }
        }
      }
    }

    int contBusinessIcon = 0;
    int businessIconInsert = 0;

    /////SI NO HAY TEMPORALES COJO LAS BUSINESS
    if (temporalIcons.size() == 0) {
      // With no candidates the sponsored icons fill the list alone, up to DEFAULT_ICONS_NUMBER.
      for (DomainIcon bi : businessIcons) {
        allIcons.add(bi);
        if (allIcons.size() == DEFAULT_ICONS_NUMBER) {
          break;
        }
      }
    } else {
      // One sponsored icon goes in whenever the counter, which counts both kinds, is a multiple of
      // 4, giving B1 T1 T2 T3 B2 T4 T5 T6 B3 T7 while sponsored icons last; after they run out
      // only candidates are added.
      for (DomainIcon icon : temporalIcons) {
        if (contBusinessIcon % 4 == 0) {
          if (businessIcons.size() > businessIconInsert) {
            allIcons.add(businessIcons.get(businessIconInsert));
            businessIconInsert++;
            contBusinessIcon++;
          }
        }

        allIcons.add(icon);

        contBusinessIcon++;

        if (allIcons.size() == DEFAULT_ICONS_NUMBER) {
          break;
        }
      }

      /////Si hay aun se meten las business icons a lo bruto
      for (; businessIcons.size() > businessIconInsert && allIcons.size() < DEFAULT_ICONS_NUMBER;
           businessIconInsert++) {
        allIcons.add(businessIcons.get(businessIconInsert));
      }
    }
    // Debug trace of the final order; it reads the Spanish keyword and does not change the list.
    for (DomainIcon ic : allIcons) {
      LogD.d("ICONO", (ic.isSponsored() ? "SPONSORED" : "NORMAL") + "\t" + ic.getIconId() + "\t" + ic.getKeyword(Language.ES));
    }
    return allIcons;
  }

  /**
   * Collects the user's icons whose id does not start with 'b', then normal icons not already
   * present by DomainIcon.equals, then every basic icon without a duplicate check, and sorts the
   * result with DomainIconComparator.
   */
  private List<DomainIcon> getTemporalList(List<DomainIcon> myIcons, List<DomainIcon> basicIcons,
                                           List<DomainIcon> normalIcons) {
    List<DomainIcon> temporalIcons = new ArrayList<>();
    for (DomainIcon icon : myIcons) {
      if (icon.getIconId() != null && icon.getIconId().charAt(0) != 'b') {
        temporalIcons.add(icon);
      }
    }
    for (DomainIcon icon : normalIcons) {
      if (!temporalIcons.contains(icon)) {
        temporalIcons.add(icon);
      }
    }
    for (DomainIcon icon : basicIcons) {
      temporalIcons.add(icon);
    }
    Collections.sort(temporalIcons, new DomainIconComparator());

    return temporalIcons;
  }

  /**
   * Asks the server for DEFAULT_ICONS_NUMBER icons; the reply is merged with the myIcons and
   * basicIcons passed in, which are the lists from the call that made the request.
   */
  private void getSuggestedIconsFromServer(IconsServer iconsServer, String key,final SuggestMode suggestMode, final AsyncHandler<List<LocalizedIcon>> handler,
      final List<DomainIcon> myIcons, final List<DomainIcon> basicIcons) {
    SuggestedRequestModel srm = new SuggestedRequestModel(DEFAULT_ICONS_NUMBER, key,suggestMode);
    iconsServer.suggestIcons(srm, new AsyncHandler<SuggestedResponseModel>() {
      @Override public void onResult(SuggestedResponseModel result) {
        LogD.d("SUGGEST", "YA LO TENGO");
        List<DomainIcon> icons =
            getLogicJoinLists(suggestMode,myIcons, basicIcons, mapToDomainIcon(result.getBusinessIcons()), mapToDomainIcon(result.getNormalIcons()));
        handler.onResult(mapIcons(icons));
      }
    });
  }

  /**
   * Sponsored server icons get a "b" prefix, e.g. business id 42 becomes "b42" while normal 42
   * stays "42", matching the 'b' test in getTemporalList. The keyword is stored only under the
   * current language, and only business icons are flagged sponsored.
   */
  private List<DomainIcon> mapToDomainIcon(List<SuggestedIcon> iconList) {
    List<DomainIcon> domainIconList = new ArrayList<>();
    for (SuggestedIcon icon : iconList) {
      boolean sponsored = icon.getType() == SuggestedIconType.BUSINESS;
      DomainIcon dIcon = new DomainIcon();
      dIcon.setIconId(sponsored ? String.valueOf("b" + icon.getId()) : String.valueOf(icon.getId()));
      dIcon.setIconPath(new ImagesUrlGenerator().getStandardIconUri(dIcon.getIconId()));
      dIcon.setKeyword(languageManager.getCurrentLanguage(), icon.getKeyword());
      if (icon.getType() == SuggestedIconType.BUSINESS) {
        dIcon.setSponsored(sponsored);
      }
      domainIconList.add(dIcon);
    }
    return domainIconList;
  }

  /**
   * Orders icons with no keywords last; otherwise by keyword in the current language, or the first
   * language in Language.values() that has one, trimmed and upper-cased, shorter first and then
   * alphabetical, e.g. SOL before CASA and CAMA before CASA.
   */
  private class DomainIconComparator implements Comparator<DomainIcon> {

    @Override public int compare(DomainIcon o1, DomainIcon o2) {
      if (o1.getKeywords().size() == 0 && o2.getKeywords().size() == 0) {
        return 0;
      } else if (o1.getKeywords().size() == 0) {
        return 1;
      } else if (o2.getKeywords().size() == 0) {
        return -1;
      } else {
        String s1 = o1.getKeyword(languageManager.getCurrentLanguage());
        String s2 = o2.getKeyword(languageManager.getCurrentLanguage());
        try {
          if (s1 == null) {
            for (Language lan : Language.values()) {
              if (o1.getKeyword(lan) != null) {
                s1 = o1.getKeyword(lan);
                break;
              }
            }
          }
          if (s2 == null) {
            for (Language lan : Language.values()) {
              if (o2.getKeyword(lan) != null) {
                s2 = o2.getKeyword(lan);
                break;
              }
            }
          }
          if (s1 != null) {
            s1 = s1.trim().toUpperCase();
          }
          if (s2 != null) {
            s2 = s2.trim().toUpperCase();
          }
        } catch (Exception e) {
          // Any failure while picking or normalizing keywords makes the pair compare as equal.
          return 0;
        }
        try {
          // Debug logging for one id only; it does not affect the order.
          if (o1.getIconId().equals("d80")) {
            LogD.d("SUGGEST", "o1 es culo");
          }
          if (o2.getIconId().equals("d80")) {
            LogD.d("SUGGEST", "o2 es culo");
          }

          if (s1.length() != s2.length()) {
            // A longer keyword sorts after a shorter one.
            return s1.length() >= s2.length() ? 1 : -1;
          } else {
            return s1.compareTo(s2);
          }
        } catch (Exception e) {
          return 0;
        }
      }
    }
  }
}
